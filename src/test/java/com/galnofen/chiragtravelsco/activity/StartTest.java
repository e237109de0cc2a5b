/*
 * Two Robolectric tests drive the app through an AppDriver rule. The first launches to the home
 * screen and checks three things: the screens it passed through (splash, then banner, then journey
 * selection), a banner caption, and the offered source cities. The second turns one app switch off
 * before starting from SplashScreen, then checks that the screen after the banner is
 * DisabledActivity.
 */
package com.galnofen.chiragtravelsco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start: launcher -> banners -> home, against stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void launcherShowsBannersThenHomeWithTheServiceCities() {
        List<Activity> seen = new ArrayList<>();
        Activity home = app.launchToHome(seen);

        assertTrue(seen.get(0) instanceof SplashScreen);
        assertTrue(seen.get(1) instanceof Activity_Banner);
        assertTrue(home instanceof SelectJourneyActivity);
        // the banner screen shows a caption that the service handed out at start-up
        assertTrue(AppDriver.visibleTexts(seen.get(1)).contains("Sleeper coaches every night to Mumbai"));
        // the home screen offers the source cities of the service
        List<String> names = AppDriver.offered(home, R.id.actv_SourceCity);
        // The offered names are passed as the failure message, so a failed check prints the whole
        // list.
        assertTrue(names.toString(), names.contains("Ahmedabad") && names.contains("Mumbai"));
    }

    @Test
    public void switchedOffAppEndsOnTheDisabledScreen() {
        // Of the 17 switches, only the second is "0" (off).
        app.stub.setAppFlags("1,0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1");
        app.start(SplashScreen.class);
        Activity banner = app.follow();
        assertTrue(banner instanceof Activity_Banner);
        // The next screen is read only after awaitNext returns.
        app.awaitNext();
        assertEquals(DisabledActivity.class.getName(), app.nextScreen());
    }
}
