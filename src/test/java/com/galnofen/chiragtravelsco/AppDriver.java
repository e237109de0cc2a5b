package com.galnofen.chiragtravelsco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.activity.SelectJourneyActivity;
import com.galnofen.chiragtravelsco.activity.SplashScreen;
import com.galnofen.chiragtravelsco.api.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BookingServiceStub;

/**
 * Drives the app under Robolectric the way a user does: starts stubs/ in-process, points the app's
 * service setting at it, starts activities from the intents the app itself sends, and lets the
 * AsyncTasks (real threads) finish before their results are posted to the main looper.
 */
public class AppDriver {

    public final BookingServiceStub stub;

    /** AsyncTasks handed to the executor and not finished yet (their results are posted before they count down). */
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService background;

    public AppDriver() {
        stub = BookingServiceStub.start(0);
        ApiClient.serviceUrl = stub.soapUrl();
        // one background thread, in order, as AsyncTask.execute() runs them; counted so settle() knows when all are done
        background = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "async-task");
            t.setDaemon(true);
            return t;
        });
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    public void stop() {
        background.shutdownNow();
        stub.stop();
    }

    /** Runs the main looper until no background task is left and nothing more is posted. */
    public void settle() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("background work still running after 20 s");
    }

    /** Lets time pass on the main looper (timed banners, delayed posts), then settles. */
    public void pass(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        settle();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app asked to start, or null. */
    public Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity of the next intent the app sent; fails when it sent none. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent i = nextIntent();
        if (i == null) {
            throw new AssertionError("the app started no activity");
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return start(cls, i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher to the home screen, following only what the app opens by itself. */
    public Activity launchToHome(List<Activity> seen) {
        Activity a = start(SplashScreen.class);
        seen.add(a);
        for (int step = 0; step < 10 && !(a instanceof SelectJourneyActivity); step++) {
            for (int t = 0; t < 6 && peekNext() == null; t++) {
                pass(Duration.ofSeconds(8));
            }
            a = follow();
            seen.add(a);
        }
        return a;
    }

    /** The next activity the app asked to start, left in place; null when none. */
    public Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
