/*
 * Runs once per crash on the crashing thread: it gathers the stack trace, build facts and
 * installed version name, puts them as extras on an intent, and then kills its own process. Only
 * the extras carry the report across, because nothing is written elsewhere before the process
 * ends. The context and screen tag are fixed when the handler is built, so each screen that
 * installs its own handler reports under its own tag.
 */
package com.galnofen.chiragtravelsco.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.galnofen.chiragtravelsco.activity.ExceptionHandlerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installed as the default uncaught exception handler by each screen. On a crash it opens
 * ExceptionHandlerActivity in a fresh task with the report extras it reads (time, stack trace,
 * device, screen tag, app version), then ends the crashed process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String activityName;

    public CrashHandler(Context context, String activityName) {
        this.context = context;
        this.activityName = activityName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // printStackTrace writes the full trace, including causes, into the StringWriter, so the
        // report gets the same text a log would show.
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        String deviceInfo = "Brand: " + Build.BRAND + "\n"
                + "Device: " + Build.DEVICE + "\n"
                + "Model: " + Build.MODEL + "\n"
                + "Id: " + Build.ID + "\n"
                + "Product: " + Build.PRODUCT + "\n"
                + "SDK: " + Build.VERSION.SDK_INT + "\n"
                + "Release: " + Build.VERSION.RELEASE + "\n"
                + "Incremental: " + Build.VERSION.INCREMENTAL + "\n";

        // Starts empty so the extra is never null, even when the lookup fails or the package has
        // no version name.
        String versionName = "";
        // Any failure of the package lookup is swallowed so that it cannot stop the report from
        // being sent during a crash.
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                versionName = name;
            }
        } catch (Exception e) {
        }

        Intent intent = new Intent(context, ExceptionHandlerActivity.class);
        // Locale.US keeps the digits and separators ASCII whatever the device language is.
        intent.putExtra("DNT_REPORT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        intent.putExtra("STACKTRACE_REPORT", stackTrace.toString());
        intent.putExtra("DEVICEINFO_REPORT", deviceInfo);
        intent.putExtra("ACTIVITY_NAME", activityName);
        intent.putExtra("VERSIONNAME_REPORT", versionName);
        // NEW_TASK lets the activity start from a context that may not be an activity, and
        // CLEAR_TASK removes the crashed screens so that back does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // The process ends right after the start request, so the crashed state does not keep
        // running.
        Process.killProcess(Process.myPid());
    }
}
