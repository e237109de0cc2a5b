/*
 * Runs the app's start-up under Robolectric from a plain main method, then prints each screen
 * reached on the way to home: its class name, then its visible texts, one per indented line.
 */
package com.galnofen.chiragtravelsco;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its users start it, on Robolectric as host: stubs/ in-process, the manifest's
 * launcher activity, then every screen the app opens by itself up to the home screen, printing each
 * screen's title and visible texts. Run with the README's start command (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Robolectric reads this property when its runner starts, so it has to be set before
        // runClasses.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 1 on any failure and 0 otherwise, so a calling script can tell the
        // two apart.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        try {
            List<Activity> seen = new ArrayList<>();
            driver.launchToHome(seen);
            for (Activity a : seen) {
                System.out.println("== " + a.getClass().getSimpleName());
                for (String t : AppDriver.visibleTexts(a)) {
                    System.out.println("   " + t);
                }
            }
        } finally {
            // Runs even when launching or printing throws.
            driver.stop();
        }
    }
}
