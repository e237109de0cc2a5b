/*
 * Every test builds one driver, which starts the stub, redirects ApiClient to it and replaces the
 * AsyncTask executor before any activity exists. Each helper that acts on a screen ends by calling
 * settle(), so after it returns, the background replies have been delivered and the next screen's
 * intent is queued. Navigation follows those queued intents through follow(). Dialog and toast
 * helpers read the newest ones Robolectric recorded, so they see only what the last action
 * produced.
 */
package com.galnofen.chiragtravelsco;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.activity.SelectJourneyActivity;
import com.galnofen.chiragtravelsco.activity.SplashScreen;
import com.galnofen.chiragtravelsco.api.ApiClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BookingServiceStub;

/**
 * Drives the app under Robolectric the way a user does: starts stubs/ in-process, points the app's
 * service setting at it, starts activities from the intents the app itself sends, and lets the
 * AsyncTasks (real threads) finish before their results are posted to the main looper. As a test's
 * {@code @Rule} it stops all that after each test. Below: the steps and readings the tests share.
 */
public class AppDriver extends ExternalResource {

    /**
     * Both fields are public so that tests can reach the stub's data directly, and through service
     * reach it with real SOAP calls.
     */
    public final BookingServiceStub stub;
    /** What a test asks of the service itself, past the screens. */
    public final ServiceCalls service;

    /** AsyncTasks handed to the executor and not finished yet (their results are posted before they count down). */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * A single daemon thread that all AsyncTasks share, so tasks run one after another in the
     * order they were started.
     */
    private final ExecutorService background;

    public AppDriver() {
        // The stub has to be running before serviceUrl is pointed at it, because every ApiClient
        // built later, inside the activities too, reads that static field.
        stub = BookingServiceStub.start(0);
        ApiClient.serviceUrl = stub.soapUrl();
        service = new ServiceCalls(stub);
        // one background thread, in order, as AsyncTask.execute() runs them; counted so settle() knows when all are done
        background = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "async-task");
            // Daemon so that a task stuck on I/O cannot keep the test JVM alive after shutdownNow.
            t.setDaemon(true);
            return t;
        });
        // The counter goes up on the main thread at the moment of submission, before the task is
        // queued, so settle() can never see zero while a task is waiting to start.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Counted down in finally, so a task that throws still lets settle() finish.
                    running.decrementAndGet();
                }
            });
        });
    }

    public void stop() {
        // shutdownNow interrupts the running task and drops queued ones; the stub is stopped after
        // that, so no task starts against a closed server.
        background.shutdownNow();
        stub.stop();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Runs the main looper until no background task is left and nothing more is posted. */
    public void settle() {
        // A hard deadline of 20 000 ms, so a task that never ends fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The first idle delivers the results the tasks have posted so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                // A second idle after seeing zero, because the callbacks just delivered may have
                // started new tasks, which raise the counter again during this idle; only two
                // zeros in a row count as settled.
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted test thread stops waiting without an error.
                return;
            }
        }
        throw new AssertionError("background work still running after 20 s");
    }

    /** Lets time pass on the main looper (timed banners, delayed posts), then settles. */
    public void pass(Duration d) {
        // idleFor moves the looper clock forward and runs the delayed posts that fall due; work
        // those posts start is then settled like any other.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        settle();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its onCreate
        // requests are already in flight when settle() runs.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app asked to start, or null. */
    public Intent nextIntent() {
        // getNextStartedActivity removes the intent from the queue, so each intent is returned
        // once.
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
            // Assumes an explicit intent: the class is loaded by the component's name and started
            // with the same intent, so the extras reach it.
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
        // At most 10 hops; if the home screen is not reached by then, the last screen is returned
        // and the caller finds the mismatch.
        for (int step = 0; step < 10 && !(a instanceof SelectJourneyActivity); step++) {
            // The splash and any banners move on by timer, so time is passed until an intent is
            // queued before following it.
            awaitNext();
            a = follow();
            seen.add(a);
        }
        return a;
    }

    public Activity launchToHome() {
        return launchToHome(new ArrayList<>());
    }

    /** Lets time pass, 8 s at a time (48 s at most), until the app asks to start an activity (timed banners). */
    public void awaitNext() {
        // Six rounds of 8 s gives the 48 s ceiling; it stops early as soon as an intent is queued
        // and leaves it in place for follow().
        for (int t = 0; t < 6 && peekNext() == null; t++) {
            pass(Duration.ofSeconds(8));
        }
    }

    /** The next activity the app asked to start, left in place; null when none. */
    public Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Class name of the next activity the app asked to start; fails when it asked for none. */
    public String nextScreen() {
        Intent i = nextIntent();
        assertNotNull("the app started no activity", i);
        return i.getComponent().getClassName();
    }

    /** Forgets every activity the app asked to start so far. */
    public void dropStarted() {
        // Each call takes one intent off the queue, so the empty loop drains it; it ends at once
        // when the queue is empty.
        while (nextIntent() != null) {
            // not followed
        }
    }

    /** The home screen started directly; nothing it opened by itself is followed. */
    public Activity home() {
        // start() settles first, so the intents the home screen queues by itself are already there
        // to be dropped.
        Activity home = start(SelectJourneyActivity.class);
        dropStarted();
        return home;
    }

    /** The screen's menu button, then one of its items; returns the screen that item opens. */
    public Activity openFromMenu(Activity screen, int item) {
        // The click builds and shows the popup; Robolectric records it as the latest, which is the
        // one read next.
        screen.findViewById(R.id.ib_menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the screen's listener directly with the item and requires it to report the click
        // as handled.
        assertTrue(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item)));
        return follow();
    }

    // ------------------------------------------------------------------ home -> routes -> seats

    /** Fills the home screen (returnDays 0: one way) and searches; returns the routes screen. */
    public Activity search(Activity home, String from, String to, int daysAhead, int returnDays) {
        pickCity(home, R.id.actv_SourceCity, from);
        ((TextView) home.findViewById(R.id.actv_DestiCity)).setText(to);
        pickDate(home, R.id.btn_journeyDate, daysAhead);
        if (returnDays > 0) {
            // A click toggles the checkbox, so this relies on the return trip being unchecked
            // beforehand.
            home.findViewById(R.id.chk_returnTrip).performClick();
            pickDate(home, R.id.btn_returnDate, returnDays);
        }
        home.findViewById(R.id.btn_searchBus).performClick();
        return follow();
    }

    /** Types a city into a city field and picks it from the names the field then offers, as its own item click does. */
    public void pickCity(Activity a, int fieldId, String city) {
        AutoCompleteTextView field = a.findViewById(fieldId);
        field.setText(city);
        // Settling lets any lookup started by the typed text fill the field's adapter before the
        // offered names are read.
        settle();
        int position = offered(a, fieldId).indexOf(city);
        assertTrue(city + " is not offered", position >= 0);
        // The listener gets a null parent and view and the position as id, so it has to work from
        // the position alone.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        settle();
    }

    /** Picks a date in the home screen's date dialog (the framework's clock set to the real one first). */
    public void pickDate(Activity home, int buttonId, int daysAhead) {
        // Makes the framework clock agree with the real one, so today for the screen and
        // LocalDate.now() below fall on the same day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        home.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now().plusDays(daysAhead);
        // DatePicker months start at zero, so LocalDate's month 3 is passed as 2.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps a bus of the routes list; returns the seats screen it opens. */
    public Activity pickBus(Activity routes, int position) {
        ListView list = routes.findViewById(R.id.lv_availableRoutes);
        // The row is a freshly drawn view from row(); the position is passed as the id as well.
        list.performItemClick(row(list, position), position, position);
        return follow();
    }

    public static Button seat(Activity seats, String no) {
        // The two deck containers are searched in order, and every child is cast to Button, so a
        // container that holds anything else fails with a cast error.
        for (int deck : new int[]{R.id.li_Arrangement, R.id.li_UpLower}) {
            ViewGroup g = seats.findViewById(deck);
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = (Button) g.getChildAt(i);
                if (b.getText().toString().equals(no)) {
                    return b;
                }
            }
        }
        throw new AssertionError("no seat " + no);
    }

    /** A user's tap: fails on a view that is hidden or disabled. */
    public void tap(View v) {
        assertTrue("tapped a seat that is not shown", v.isShown());
        // checkedPerformClick throws when the view is disabled or cannot be clicked, so a seat a
        // user could not tap fails the test.
        shadowOf(v).checkedPerformClick();
        settle();
    }

    public void points(Activity seats, int boarding, int dropping) {
        ((Spinner) seats.findViewById(R.id.sp_BoardingPoint)).setSelection(boarding);
        ((Spinner) seats.findViewById(R.id.sp_DropingPoint)).setSelection(dropping);
        settle();
    }

    /** Taps the seats (answering "Female" where the screen asks), picks the points, presses Continue. */
    public void takeSeats(Activity seats, int boarding, int dropping, String... nos) {
        for (String no : nos) {
            // Compares the newest alert before and after the tap, so only an alert this seat
            // raised is answered.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tap(seat(seats, no));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            if (ask != null && ask != before) {
                // The neutral button is the one answered for the screen's question.
                answer(DialogInterface.BUTTON_NEUTRAL);
            }
        }
        points(seats, boarding, dropping);
        seats.findViewById(R.id.btn_Continue).performClick();
        settle();
    }

    // ------------------------------------------------------------------ dialogs

    /** Presses a button of the alert on screen. */
    public void answer(int which) {
        // Fails with a null pointer when no alert has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /** The message of the latest alert, left as it is. */
    public static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // When no alert exists, the failure message shows the latest toast, since the screen may
        // have reported there instead.
        assertNotNull("no alert; toast: " + ShadowToast.getTextOfLatestToast(), d);
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** The message of the alert on screen, then its OK. */
    public String okOnAlert() {
        String message = alertMessage();
        // Guards against pressing OK on an alert that was already closed and would otherwise still
        // be the latest.
        assertTrue("the alert is gone", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        return message;
    }

    /** The message of the latest alert, which is then dismissed (no button pressed). */
    public static String dismissAlert() {
        String message = alertMessage();
        // dismiss() closes the alert without running any button listener.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** The title of the app's own latest dialog (txtTitle / btnPositive). */
    public static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle));
    }

    /** Presses the positive button of the app's own latest dialog. */
    public static void dialogYes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    // ------------------------------------------------------------------ reading the screen

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    /** The names an AutoCompleteTextView offers. */
    public static List<String> offered(Activity a, int fieldId) {
        return items(((AutoCompleteTextView) a.findViewById(fieldId)).getAdapter());
    }

    public static List<String> spinnerItems(Activity a, int spinnerId) {
        return items(((Spinner) a.findViewById(spinnerId)).getAdapter());
    }

    private static List<String> items(Adapter adapter) {
        List<String> out = new ArrayList<>();
        // A missing adapter gives an empty list rather than an error.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    /** Row of a list, as its adapter draws it. */
    public static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        assertNotNull("nothing listed", adapter);
        // A null convertView makes the adapter inflate a new row each call.
        return adapter.getView(position, null, list);
    }

    /** The URL a WebView of the screen was last asked to load. */
    public static String loadedUrl(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The HTML a WebView was last given to show. */
    public static String loadedHtml(WebView w) {
        return shadowOf(w).getLastLoadData().data;
    }

    public static String dmy(LocalDate day) {
        // Day and month zero-padded with dashes and a four-digit year, the form the day is sent in
        // to the service.
        return day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    /** The texts a user sees in this view, in layout order. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is invisible or gone hides its whole subtree, so its children are never
        // visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Text is trimmed, and text that is empty after trimming is skipped.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        // Buttons are TextViews and get collected above; only ViewGroups are searched further,
        // depth first.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
