/*
 * Checks the home menu's other screens under Robolectric against the stub service: menu routing,
 * feedback, contact offices online and from storage, the about and terms pages, the gallery pager
 * and its slideshow timer, crash reports and the no-connection screen. Some tests drive the
 * screens through the stub. Others make the service unreachable by pointing ApiClient.serviceUrl
 * at a closed port or by dropping the network, then hand a built XML reply straight to a screen
 * task's onPostExecute, so each rule for keeping or dropping rows is tested alone. setUp stores a
 * device ID and saves the default uncaught-exception handler; tearDown puts that handler back.
 */
package com.galnofen.chiragtravelsco.activity;

import static com.galnofen.chiragtravelsco.AppDriver.alertMessage;
import static com.galnofen.chiragtravelsco.AppDriver.dialogTitle;
import static com.galnofen.chiragtravelsco.AppDriver.dialogYes;
import static com.galnofen.chiragtravelsco.AppDriver.dismissAlert;
import static com.galnofen.chiragtravelsco.AppDriver.loadedHtml;
import static com.galnofen.chiragtravelsco.AppDriver.spinnerItems;
import static com.galnofen.chiragtravelsco.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.booking.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home menu's screens (feedback, contact us, about us, gallery, terms), the crash report and
 * the no-connection screen, against stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * The crash test relies on whatever default handler the app installs, so the one found before
     * each test is restored afterwards and a handler set during one test does not leak into the
     * next.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        // a device always has one; Robolectric starts without
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    // ---- the jobs

    @Test
    public void everyMenuItemOpensItsScreen() {
        Activity home = app.home();
        // Items and expected screens are paired by index; both My Bookings and Login expect
        // LoginActivity.
        int[] items = {R.id.menu_recent_search, R.id.menu_my_bookings, R.id.menu_cancel_ticket, R.id.menu_feedback,
                R.id.menu_contact_us, R.id.menu_about_us, R.id.menu_gallery, R.id.menu_terms, R.id.menu_login};
        List<Class<?>> screens = Arrays.asList(Activity_RecentSearchList.class, LoginActivity.class,
                CancellationActivity.class, FeedbackActivity.class, Activity_ContactUs.class, AboutUsActivity.class,
                GalleryActivity.class, TermsConditionActivity.class, LoginActivity.class);
        // The menu button must show a PopupMenu that holds exactly these nine items.
        home.findViewById(R.id.ib_menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        assertEquals(items.length, menu.getMenu().size());

        for (int i = 0; i < items.length; i++) {
            Activity screen = app.openFromMenu(home, items[i]);
            assertEquals(screens.get(i), screen.getClass());
            if (screen instanceof GalleryActivity) {
                screen.onBackPressed(); // stops its slideshow
            }
            // Clears what the driver recorded as started before the next item is opened from the
            // same home.
            app.dropStarted();
        }
    }

    @Test
    public void feedbackIsSentAndThanked() {
        Activity feedback = app.openFromMenu(app.home(), R.id.menu_feedback);
        ((Spinner) feedback.findViewById(R.id.sp_feedbackType)).setSelection(1); // Complaints
        ((Spinner) feedback.findViewById(R.id.sp_subject)).setSelection(2); // Schedule
        fillFeedback(feedback, "Asha Patel", "9876543210", "asha@example.com", "The bus left late.");
        // The spinner selections and text must be in place before the click submits them.
        app.settle();
        feedback.findViewById(R.id.btn_submit_Feedback).performClick();
        app.settle();

        // The stub keeps each feedback it receives as one string. The device ID from setUp sits
        // inside it, so only its start and end are compared.
        List<String> received = app.stub.feedback();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith(
                "Complaint about Schedule from Asha Patel <asha@example.com> 9876543210: Android ID: "));
        assertTrue(received.get(0), received.get(0).endsWith("Comment: The bus left late."));
        assertEquals("Thank you. Your feedback no. 1 has been received.", dialogTitle());
        // Answering yes on the thank-you dialog closes the feedback screen.
        dialogYes();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void contactUsShowsHeadOfficeAndTheOfficesOfACityAlsoOffline() {
        Activity home = app.home();
        Activity contact = app.openFromMenu(home, R.id.menu_contact_us);
        String headOffice = text(contact, R.id.txtCustomerCare);
        assertTrue(headOffice, headOffice.contains("Paldi") && headOffice.contains("079 2660 1100"));
        // branchCities drops the prompt and sorts, so the order the service sends the cities in
        // does not matter.
        assertEquals(Arrays.asList("Ahmedabad", "Mumbai", "Surat", "Vadodara"), branchCities(contact));
        pickCity(contact, "Ahmedabad");
        String offices = text(contact, R.id.tv_contactUs_detail);
        // Only the offices of the chosen city appear: the Mumbai office is left out.
        assertTrue(offices, offices.contains("Paldi") && offices.contains("Iskcon Cross Road")
                && offices.contains("Shop 4, SG Highway") && !offices.contains("Dadar"));
        // Finishing this screen makes the next open a new one, which must read what was stored
        // while online.
        contact.finish();

        // no connection: what was stored before
        setOnline(false);
        contact = app.openFromMenu(home, R.id.menu_contact_us);
        // Offline, the head-office text stays empty, while the branch cities and their offices
        // still come from storage.
        assertEquals("", text(contact, R.id.txtCustomerCare));
        assertEquals(Arrays.asList("Ahmedabad", "Mumbai", "Surat", "Vadodara"), branchCities(contact));
        pickCity(contact, "Vadodara");
        assertTrue(text(contact, R.id.tv_contactUs_detail).contains("Alkapuri"));
    }

    @Test
    public void aboutUsAndTermsShowTheServiceTexts() {
        Activity home = app.home();
        Activity about = app.openFromMenu(home, R.id.menu_about_us);
        // The about page is loaded into a WebView placed as the first child of that container.
        String aboutHtml = loadedHtml((WebView) ((ViewGroup) about.findViewById(R.id.tv_AboutUs)).getChildAt(0));
        assertTrue(aboutHtml, aboutHtml.contains("<h2>About Sample Bus Lines</h2>"));

        Activity terms = app.openFromMenu(home, R.id.menu_terms);
        String termsHtml = loadedHtml(terms.findViewById(R.id.wv_terms));
        assertTrue(termsHtml, termsHtml.contains("Luggage up to 15 kg per passenger is carried free."));
    }

    @Test
    public void galleryShowsThePictureEachRowNamesWithTheCount() {
        GalleryActivity gallery = (GalleryActivity) app.openFromMenu(app.home(), R.id.menu_gallery);
        ViewPager pager = gallery.findViewById(R.id.pager);
        // stubs/ hands out types 1, 2 and 3 (and an expired type 3); the gallery shows its three type-3 pictures
        assertEquals(3, pager.getAdapter().getCount());
        int[] colours = {0xEF6C00, 0x6A1B9A, 0x00838F}; // coach, sleeper-berths, head-office in stubs/ data
        for (int i = 0; i < colours.length; i++) {
            final int page = i;
            // The caption for page i, with the number counting from 1; the second page reads " < 2
            // / 3 >   Images ".
            final String count = " < " + (i + 1) + " / 3 >   Images ";
            // Glide loads images off the main thread, so the check is retried: the page with this
            // caption must be among the pager's children, and its image must be set.
            waitFor(() -> {
                pager.setCurrentItem(page, false);
                View v = pageWithCount(pager, count);
                return v != null && ((ImageView) v.findViewById(R.id.iv_pageImage)).getDrawable() != null;
            });
            Drawable shown = ((ImageView) pageWithCount(pager, count).findViewById(R.id.iv_pageImage)).getDrawable();
            // Glide hands back its own drawable type, which gives access to the decoded bitmap.
            Bitmap picture = ((GlideBitmapDrawable) shown).getBitmap();
            // The centre pixel is sampled, which must be the page's colour in the stub's picture.
            assertSameColour(colours[i], picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        }
        // Stops the slideshow timer so it does not outlive the test.
        gallery.onBackPressed();
    }

    @Test
    public void anUncaughtExceptionIsReportedAndOffersARestart() throws Exception {
        app.openFromMenu(app.home(), R.id.menu_feedback);
        // The throw happens on a separate thread, so it reaches the default uncaught-exception
        // handler; join waits until that handler has run.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("seat map went wrong");
        });
        crashing.start();
        crashing.join();

        // The handler kills the process and starts the report screen. Robolectric records both, so
        // the test can go on and inspect them.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent report = app.peekNext();
        assertEquals(ExceptionHandlerActivity.class.getName(), report.getComponent().getClassName());
        Activity handler = app.follow();
        List<String> reports = app.stub.crashReports();
        assertEquals(1, reports.size());
        // The report names the screen that was open, the user as Guest with the device ID from
        // setUp, and the exception with its message.
        assertTrue(reports.get(0), reports.get(0).contains(" FeedbackActivity (Guest, a1b2c3d4): ")
                && reports.get(0).contains("java.lang.IllegalStateException: seat map went wrong"));

        handler.findViewById(R.id.btn_Retry).performClick();
        Intent restart = app.nextIntent();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // Retry restarts from the splash screen in a new, cleared task and closes the report
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void unreachableServiceOpensTheErrorScreenWhoseRetryGoesBackToTheCaller() throws Exception {
        // With nothing listening, the first service call SelectJourneyActivity makes fails and
        // opens the error screen.
        pointAtClosedPort();
        app.start(SelectJourneyActivity.class);
        Intent error = app.peekNext();
        assertEquals(InternetErrorActivity.class.getName(), error.getComponent().getClassName());
        Activity errorScreen = app.follow();
        assertTrue(AppDriver.visibleTexts(errorScreen).contains("No internet connection."));

        errorScreen.findViewById(R.id.btn_Retry).performClick();
        Intent back = app.nextIntent();
        // Here Retry returns to the screen that failed, again in a new, cleared task; compare the
        // gallery case below, where it only closes.
        assertEquals(SelectJourneyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        assertTrue(errorScreen.isFinishing());
    }

    // ---- the rules they rest on

    @Test
    public void feedbackRefusesAnEmptyFieldOrAWrongPhoneOrEmail() {
        Activity feedback = app.start(FeedbackActivity.class);
        // Each row holds name, phone, e-mail, comment and the expected alert, with one field wrong
        // per row: an empty name, a phone with a space, an e-mail with no dot in its domain, and
        // an empty comment.
        String[][] cases = {
                {"", "9876543210", "asha@example.com", "Late", feedback.getString(R.string.FillDetails)},
                {"Asha", "98765 43210", "asha@example.com", "Late", feedback.getString(R.string.validMobileNo)},
                {"Asha", "9876543210", "asha@example", "Late", feedback.getString(R.string.ValidMail)},
                {"Asha", "9876543210", "asha@example.com", "", feedback.getString(R.string.addCmt)},
        };
        for (String[] c : cases) {
            fillFeedback(feedback, c[0], c[1], c[2], c[3]);
            feedback.findViewById(R.id.btn_submit_Feedback).performClick();
            app.settle();
            assertEquals(c[4], dismissAlert());
        }
        // No case reached the service, and the form stays open for another try.
        assertTrue(app.stub.feedback().isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void contactRowsKeptOrDropped() {
        setOnline(false); // nothing asked of the service: only the reply below is handled
        Activity_ContactUs contact = app.start(Activity_ContactUs.class);
        String reply = "<r>"
                + contactRow("1", "Ahmedabad", "Paldi", "1", "1", "1")
                + contactRow("2", "Surat", "Old Office", "1", "0", "2")     // closed head office: not shown, not kept
                + contactRow("3", "Mumbai", "Dadar", "0", "1", "")         // no OrderBy: not kept
                + contactRow("4", "Rajkot", "Kalawad Road", "0", "0", "4") // closed branch: not kept
                + contactRow("5", "Vadodara", "Alkapuri", "0", "1", "5")
                + "<StatusMessage><Status>1</Status><StatusMessage>5 offices</StatusMessage></StatusMessage></r>";
        // The reply goes straight to the task's onPostExecute, skipping the request. The task is
        // an inner class, so it is created on this activity.
        contact.new ContactDetailsTask("ContactDetailsList").onPostExecute(reply);
        app.settle();

        String headOffice = text(contact, R.id.txtCustomerCare);
        assertTrue(headOffice, headOffice.contains("Paldi"));
        assertFalse(headOffice, headOffice.contains("Old Office") || headOffice.contains("Alkapuri"));
        // Ahmedabad's row counts both as the head office and as a branch city; of the rest, only
        // Vadodara is active with an OrderBy.
        assertEquals(Arrays.asList("Ahmedabad", "Vadodara"), branchCities(contact));
    }

    @Test
    public void contactRowsLackingATagAreShownOrDroppedWithoutACrash() {
        setOnline(false);
        Activity_ContactUs contact = app.start(Activity_ContactUs.class);
        // Row 1 loses its EmailID tag and row 5 its IsActive tag. The head office still shows with
        // its phone, and the row without IsActive is dropped from the cities.
        String reply = "<r>"
                + contactRow("1", "Ahmedabad", "Paldi", "1", "1", "1").replace("<EmailID>x@example.com</EmailID>", "")
                + contactRow("5", "Vadodara", "Alkapuri", "0", "1", "5").replace("<IsActive>1</IsActive>", "")
                + "<StatusMessage><Status>1</Status><StatusMessage>2 offices</StatusMessage></StatusMessage></r>";
        contact.new ContactDetailsTask("ContactDetailsList").onPostExecute(reply);
        app.settle();

        String headOffice = text(contact, R.id.txtCustomerCare);
        assertTrue(headOffice, headOffice.contains("Paldi") && headOffice.contains("079 100"));
        assertEquals(Arrays.asList("Ahmedabad"), branchCities(contact));
    }

    @Test
    public void gallerySlideshowStopsWhenTheScreenIsRecreated() {
        // Timer threads alive before the gallery starts are noted, so that only new ones are
        // counted.
        List<Thread> before = slideshowThreads();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        app.settle();
        gallery.recreate(); // as a rotation does
        app.settle();
        // After recreation, exactly one new timer thread must remain: the first instance's
        // slideshow has stopped, and only the new one runs.
        waitFor(() -> slideshowThreads().stream().filter(t -> !before.contains(t)).count() == 1);
        gallery.get().onBackPressed();
    }

    @Test
    public void galleryShowsOnlyType3RowsWithAnIdAndOtherwiseSaysWhy() {
        GalleryActivity gallery = startGalleryWithoutService();
        // Types 1 and 2 are dropped, the type-3 row with a blank id is dropped, and only the
        // type-3 row with id 5 is kept.
        gallery.new SplashScreenTask("ApplicationSplashScreenList").onPostExecute("<r>"
                + splashRow("1", "1", "http://x/banner.png") + splashRow("2", "2", "A caption")
                + splashRow(" ", "3", "http://x/no-id.png")
                + splashRow("5", "3", "http://x/kept.png")
                + "<StatusMessage><Status>1</Status><StatusMessage>5 pictures</StatusMessage></StatusMessage></r>");
        PhotoPagerAdapter pages = (PhotoPagerAdapter) ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter();
        assertEquals(1, pages.getCount());
        // Reads the adapter's banners list directly to confirm which picture URL was kept.
        assertEquals("http://x/kept.png", pages.banners.get(0).imageUrl);
        gallery.onBackPressed();

        gallery = startGalleryWithoutService();
        // Status 1 with no usable type-3 row gives the "Data Not Found." alert rather than an
        // empty pager.
        gallery.new SplashScreenTask("ApplicationSplashScreenList").onPostExecute("<r>" + splashRow("1", "1", "http://x/b.png")
                + "<StatusMessage><Status>1</Status><StatusMessage>1 picture</StatusMessage></StatusMessage></r>");
        assertEquals("Data Not Found.", alertMessage());

        gallery = startGalleryWithoutService();
        gallery.new SplashScreenTask("ApplicationSplashScreenList").onPostExecute("<r>" + splashRow("5", "3", "http://x/k.png")
                + "<StatusMessage><Status>0</Status><StatusMessage>No pictures today.</StatusMessage></StatusMessage></r>");
        // Status 0 shows the reply's own message, and pressing OK closes the gallery.
        assertEquals("No pictures today.", app.okOnAlert());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void crashReportCarriesTheUserAndIsDroppedOfflineOrWithoutItsDetails() {
        // A login is stored through SessionStore on a throwaway activity, so the report carries
        // the stored name in place of Guest.
        new SessionStore(Robolectric.buildActivity(Activity.class).get()).saveLoginDetails(true, "Ravi Shah", "9876543210", "ravi@example.com");
        app.start(ExceptionHandlerActivity.class, crashIntent("Gallary Activity"));
        List<String> reports = app.stub.crashReports();
        assertEquals(1, reports.size());
        // The screen name is passed through exactly as the intent gives it.
        assertTrue(reports.get(0), reports.get(0).contains(" Gallary Activity (Ravi Shah, a1b2c3d4): "));

        Intent noStack = crashIntent("SplashScreen");
        noStack.removeExtra("STACKTRACE_REPORT");
        // Without STACKTRACE_REPORT no report is sent, and offline none is sent either: the count
        // stays at 1, and the offline screen asks the user to try again.
        app.start(ExceptionHandlerActivity.class, noStack);
        setOnline(false);
        Activity offline = app.start(ExceptionHandlerActivity.class, crashIntent("SplashScreen"));
        assertEquals(1, app.stub.crashReports().size());
        assertTrue(AppDriver.visibleTexts(offline).contains("Please try again"));
    }

    @Test
    public void crashReportCarriesTheStackTraceAsWritten() {
        Intent crash = crashIntent("SplashScreen");
        // The stack holds '&', '=' and '<', and it must reach the stub unchanged at the end of the
        // report, after the "): " that closes the user part.
        String stack = "java.lang.IllegalArgumentException: from=1&to=2\n\tat x.Y.<init>(Y.java:3)";
        crash.putExtra("STACKTRACE_REPORT", stack);
        app.start(ExceptionHandlerActivity.class, crash);
        List<String> reports = app.stub.crashReports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).endsWith("): " + stack));
    }

    @Test
    public void errorScreenRetryWaitsForAConnectionAndOtherwiseOnlyCloses() {
        pointAtClosedPort();
        Activity gallery = app.start(GalleryActivity.class);
        Intent error = app.peekNext();
        assertEquals(InternetErrorActivity.class.getName(), error.getComponent().getClassName());
        // The gallery opens the error screen with no caller extra, unlike the journey screen
        // above.
        assertNull(error.getStringExtra("caller"));
        Activity errorScreen = app.follow();

        setOnline(false);
        errorScreen.findViewById(R.id.btn_Retry).performClick();
        // Offline, Retry only shows a toast and leaves the screen open.
        assertEquals("You Still Do Not Have Internet Connection !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(errorScreen.isFinishing());

        setOnline(true);
        errorScreen.findViewById(R.id.btn_Retry).performClick();
        assertTrue(errorScreen.isFinishing());
        // With a connection and no caller, Retry closes the screen without starting another, so
        // the gallery underneath is still there.
        assertNull(app.nextIntent()); // back to the screen that opened it
        assertFalse(gallery.isFinishing());
    }

    // ---- steps

    private void waitFor(BooleanSupplier done) {
        // A 15-second budget; each retry lets 100 ms pass through the driver before checking
        // again.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            app.pass(Duration.ofMillis(100));
        }
    }

    private static void fillFeedback(Activity a, String name, String phone, String email, String comment) {
        ((EditText) a.findViewById(R.id.fb_et_name)).setText(name);
        ((EditText) a.findViewById(R.id.fb_et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.fb_et_email)).setText(email);
        ((EditText) a.findViewById(R.id.fb_et_comment)).setText(comment);
    }

    /** The threads of java.util.Timer, as the gallery's slideshow runs on one. */
    private static List<Thread> slideshowThreads() {
        List<Thread> out = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, which is the name this
            // match relies on.
            if (t.getName().startsWith("Timer-")) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<String> branchCities(Activity contact) {
        List<String> items = spinnerItems(contact, R.id.sp_contact_Us);
        // Skips the first item, the prompt. Math.min lets an empty spinner give an empty list
        // instead of throwing. The rest is sorted in natural order, since the comparator is null.
        List<String> cities = new ArrayList<>(items.subList(Math.min(1, items.size()), items.size()));   // past the prompt
        cities.sort(null);
        return cities;
    }

    private void pickCity(Activity contact, String city) {
        Spinner spinner = contact.findViewById(R.id.sp_contact_Us);
        // Every item equal to the city is selected; if none matches, the selection stays as it
        // was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (city.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        app.settle();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taking away the active network is how the app is made to see no connection; going online
        // restores the network captured in ONLINE.
        shadowOf(cm).setActiveNetworkInfo(online ? ONLINE : null);
    }

    /**
     * The network the emulated device had when the class loaded, kept so that setOnline(true) can
     * put it back.
     */
    private static final android.net.NetworkInfo ONLINE = ((ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    private GalleryActivity startGalleryWithoutService() {
        // With the service unreachable the gallery opens the error screen. The screens it started
        // are dropped, so the test can feed the reply to the gallery by hand.
        pointAtClosedPort();
        GalleryActivity gallery = app.start(GalleryActivity.class);
        app.dropStarted();
        return gallery;
    }

    private static String contactRow(String id, String city, String area, String headOffice, String active, String order) {
        // Every row has the same address, state, e-mail and phone ("079 100"); only id, city,
        // area, head-office flag, active flag and OrderBy differ.
        return "<ContactDetailsList><id>" + id + "</id><CityName>" + city + "</CityName><CityAreaName>" + area
                + "</CityAreaName><Address>1 Main Road</Address><StateName>Gujarat</StateName><ContactNumber>079 100</ContactNumber>"
                + "<EmailID>x@example.com</EmailID><IsHoOffice>" + headOffice + "</IsHoOffice><IsActive>" + active
                + "</IsActive><OrderBy>" + order + "</OrderBy><Status>1</Status></ContactDetailsList>";
    }

    private static String splashRow(String id, String type, String details) {
        // The window and duration fields are the same in every row, so only id, Type and Details
        // vary between them.
        return "<SplashScreenList><id>" + id + "</id><Type>" + type + "</Type><Details>" + details
                + "</Details><StartDate>2020-01-01T00:00:00+0530</StartDate><EndDate>2099-12-31T23:59:59+0530</EndDate>"
                + "<Duration>5</Duration></SplashScreenList>";
    }

    private static Intent crashIntent(String activityName) {
        // These extras are read by the report screen. Single tests remove or replace
        // STACKTRACE_REPORT to check how it is handled.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExceptionHandlerActivity.class);
        i.putExtra("DNT_REPORT", "2024-05-01 10:00:00");
        i.putExtra("STACKTRACE_REPORT", "java.lang.NullPointerException\n\tat x.y(Z.java:1)");
        i.putExtra("DEVICEINFO_REPORT", "Brand: robolectric");
        i.putExtra("ACTIVITY_NAME", activityName);
        i.putExtra("VERSIONNAME_REPORT", "1.0");
        return i;
    }

    private static View pageWithCount(ViewPager pager, String count) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (count.equals(text(page, R.id.tv_imgcount))) {
                return page;
            }
        }
        return null;
    }

    /** Glide decodes to RGB 565, so each channel may be a few steps off. */
    private static void assertSameColour(int expected, int actual) {
        // Each channel may differ from the expected colour by up to 8 of 255.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 8);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 8);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    /** Points the app's service setting at a local port where nothing listens. */
    private static void pointAtClosedPort() {
        // Port 0 lets the OS pick a free port. The socket is closed when the try ends, so the URL
        // points at a port where nothing listens and connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            ApiClient.serviceUrl = "http://127.0.0.1:" + s.getLocalPort() + "/Service.asmx";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
