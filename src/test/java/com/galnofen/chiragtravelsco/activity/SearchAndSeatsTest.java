package com.galnofen.chiragtravelsco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.BookingPreferences;
import com.galnofen.chiragtravelsco.booking.ReturnBookingPreferences;
import com.galnofen.chiragtravelsco.booking.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Searching buses, recent searches and choosing seats (one way and round trip), from the home
 * screen the launcher opens, against stubs/. Ahmedabad -> Mumbai runs the 21:30 A/C seater/sleeper
 * (2+1 layout, lower L1-L15, upper U1-U12; seat 630.0, berth 945.0) and the 07:00 non-A/C seater.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSeatsTest {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String GENDER_ASKED = "1,1,1,1,1,1,1,1,1,1,1,1,1,0,1,1,1";

    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void searchListsTheBusesOfThatDay() {
        Activity home = home();
        setSource(home, "Ahmedabad");
        assertEquals(List.of("Mumbai", "Rajkot", "Surat", "Vadodara"), offered(home, R.id.actv_DestiCity));
        Activity routes = search(home, "Ahmedabad", "Mumbai", 3, 0);

        assertTrue(routes instanceof AvailableRoutesActivity);
        assertEquals("Ahmedabad To Mumbai", texts(routes).get(0));
        assertEquals(2, ((ListView) routes.findViewById(R.id.lv_availableRoutes)).getAdapter().getCount());
        List<String> first = texts(row(routes, 0));
        assertTrue(first.toString(), first.containsAll(List.of("Ahmedabad - Mumbai", "A/C  Seat  Sleeper",
                "09:30 PM", "06:50 AM", "630.0\n945.0", "27 seats available")));
        List<String> second = texts(row(routes, 1));
        assertTrue(second.toString(), second.containsAll(List.of("07:00 AM", "441.0", "32 seats available")));
        assertEquals(View.GONE, routes.findViewById(R.id.tv_noBus).getVisibility());
    }

    @Test
    public void aRecentSearchFillsTheHomeScreenAgain() {
        Activity home = home();
        search(home, "Ahmedabad", "Mumbai", 3, 0);
        search(home, "Mumbai", "Surat", 4, 0);

        Activity list = recentSearches(home);
        assertTrue(list instanceof Activity_RecentSearchList);
        ListView searches = list.findViewById(R.id.listView1);
        assertEquals(2, searches.getAdapter().getCount());
        assertTrue(texts(row(list, 0)).containsAll(List.of("Mumbai", "Surat")));

        row(list, 1).performClick();
        Activity again = app.follow();
        assertTrue(again instanceof SelectJourneyActivity);
        assertEquals("Ahmedabad", text(again, R.id.actv_SourceCity));
        assertEquals("Mumbai", text(again, R.id.actv_DestiCity));
        assertEquals(day(3), text(again, R.id.btn_journeyDate));
        again.findViewById(R.id.btn_searchBus).performClick();
        Activity routes = app.follow();
        assertEquals("Ahmedabad To Mumbai", ((TextView) routes.findViewById(R.id.txtTitle_Base)).getText().toString());
    }

    @Test
    public void pickedSeatsAndPointsAreStoredForPayment() {
        Activity seats = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 0), 0);

        assertTrue(seats instanceof SeatArrangementActivity);
        List<String> seen = texts(seats);
        assertTrue(seen.toString(), seen.containsAll(List.of("Ahmedabad To Mumbai", "2+1 Seater / Sleeper",
                "L1", "L15", "Lower Deck", "Upper Deck")));
        assertEquals(15, ((ViewGroup) seats.findViewById(R.id.li_Arrangement)).getChildCount());
        assertEquals(12, ((ViewGroup) seats.findViewById(R.id.li_UpLower)).getChildCount());
        assertEquals(List.of("Select boarding point", "09:30 PM @ Paldi", "09:50 PM @ Iskcon Cross Road"),
                items(seats, R.id.sp_BoardingPoint));
        assertEquals(List.of("Select dropping point", "06:50 AM @ Borivali", "07:40 AM @ Dadar"),
                items(seats, R.id.sp_DropingPoint));

        tap(seat(seats, "L2"));
        points(seats, 2, 1);
        seats.findViewById(R.id.btn_Continue).performClick();

        assertEquals(PaymentSelectionActivity.class.getName(), app.nextIntent().getComponent().getClassName());
        BookingPreferences trip = new BookingPreferences(seats);
        assertEquals("L2", trip.getSeats());
        assertEquals("630.0", trip.getTotalPay());
        assertEquals(102, trip.getPickupId());
        assertEquals("Iskcon Cross Road", trip.getPickupName());
        assertEquals(401, trip.getDropId());
    }

    @Test
    public void roundTripPicksTheReturnBusAndSeatsBeforePayment() {
        Activity onward = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 5), 0);
        tap(seat(onward, "L2"));
        points(onward, 1, 1);
        onward.findViewById(R.id.btn_Continue).performClick();

        Activity back = app.follow();
        assertTrue(back instanceof AvailableRoutesActivity);
        assertEquals("Mumbai To Ahmedabad", ((TextView) back.findViewById(R.id.txtTitle_Base)).getText().toString());
        assertTrue(texts(row(back, 0)).contains("10:00 PM"));
        Activity returnSeats = pickBus(back, 0);
        assertTrue(texts(returnSeats).contains("Mumbai To Ahmedabad"));
        assertTrue(text(returnSeats, R.id.tv_Seat_JDate).contains(day(5)));
        assertEquals(View.VISIBLE, returnSeats.findViewById(R.id.btn_discardReturnTripSeat).getVisibility());
        tap(seat(returnSeats, "L5"));
        points(returnSeats, 1, 2);
        returnSeats.findViewById(R.id.btn_Continue).performClick();

        assertEquals(PaymentSelectionActivity.class.getName(), app.nextIntent().getComponent().getClassName());
        assertEquals("L2", new BookingPreferences(onward).getSeats());
        ReturnBookingPreferences returnTrip = new ReturnBookingPreferences(returnSeats);
        assertEquals("L5", returnTrip.getReturnSeats());
        assertEquals(reference(4, 1, 5), returnTrip.getReturnReferenceNumber());   // Mumbai -> Ahmedabad, return date
        assertEquals(101, returnTrip.getReturnDropId());
        assertEquals(2, new SessionStore(returnSeats).getTripType());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void leavingTheReturnListMakesTheOnwardSeatsOnwardAgain() {
        Activity onward = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 5), 0);
        tap(seat(onward, "L2"));
        points(onward, 1, 1);
        onward.findViewById(R.id.btn_Continue).performClick();
        app.follow().onBackPressed();

        assertEquals(1, new SessionStore(onward).getTripType());
        onward.findViewById(R.id.btn_Continue).performClick();
        assertEquals(AvailableRoutesActivity.class.getName(), app.nextIntent().getComponent().getClassName());
    }

    @Test
    public void searchRefusesEmptyOrUnknownCitiesAndSaysWhenNoBusRuns() {
        Activity home = home();
        setSource(home, "Ahmedabad");
        home.findViewById(R.id.btn_searchBus).performClick();
        assertEquals(home.getString(R.string.fill_journey_details), ShadowToast.getTextOfLatestToast());
        ((TextView) home.findViewById(R.id.actv_DestiCity)).setText("Pune");
        home.findViewById(R.id.btn_searchBus).performClick();
        assertEquals(home.getString(R.string.selectValidCity), ShadowToast.getTextOfLatestToast());
        assertNull(app.nextIntent());

        // Rajkot is a known city, but no bus runs there from Mumbai
        Activity routes = search(home, "Mumbai", "Rajkot", 3, 0);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.tv_noBus).getVisibility());
        assertEquals(0, ((ListView) routes.findViewById(R.id.lv_availableRoutes)).getCount());
    }

    @Test
    public void recentSearchesWithNoneSaySoAndClose() {
        Activity list = recentSearches(home());
        assertEquals(list.getString(R.string.EmptySearch), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aBusWithNoSeatLeftIsSoldOutAndItsAmenitiesShow() {
        String all = "L1,M|L2,M|L3,M|L4,M|L5,M|L6,F|L7,M|L8,M|L9,M|L10,M|L11,M|L12,M|L13,M|L14,M|L15,M"
                + "|U1,M|U2,M|U3,F|U4,M|U5,M|U6,M|U7,M|U8,M|U9,M|U10,M|U11,M|U12,M";
        holdSeats(3, all);
        Activity routes = search(home(), "Ahmedabad", "Mumbai", 3, 0);

        View full = row(routes, 0);
        assertTrue(texts(full).containsAll(List.of("Sold out", "0 seats available")));
        full.findViewById(R.id.img_RouteAminities).performClick();
        List<String> amenities = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(amenities.toString(), amenities.containsAll(List.of("Wi-Fi", "Charging point",
                "USB socket at every seat and berth", "Blanket", "Water bottle")));
        assertTrue(texts(row(routes, 1)).contains("32 seats available"));
    }

    @Test
    public void seatsShowTheirStateInTheStoredColoursAndOnlyFreeOnesTakeATap() {
        holdSeats(3, "L1,M|L4,F");
        Activity routes = search(home(), "Ahmedabad", "Mumbai", 3, 0);
        assertTrue(texts(row(routes, 0)).contains("25 seats available"));
        Activity seats = pickBus(routes, 0);

        Button booked = seat(seats, "L1"), ladies = seat(seats, "L4"), free = seat(seats, "L2"),
                keptForLadies = seat(seats, "L6");
        assertFalse(booked.isEnabled());
        assertEquals(Color.parseColor("#9E9E9E"), tint(booked));
        assertFalse(ladies.isEnabled());
        assertEquals(Color.parseColor("#E91E63"), tint(ladies));
        assertTrue(free.isEnabled() && keptForLadies.isEnabled());
        assertEquals(Color.parseColor("#4CAF50"), tint(free));

        tap(free);
        assertTrue(free.isSelected());
        assertEquals(Color.parseColor("#FFC107"), tint(free));
        tap(free);
        assertFalse(free.isSelected());
        assertEquals(Color.parseColor("#4CAF50"), tint(free));
    }

    @Test
    public void withFlag13TheGenderIsAskedPerSeatAndCanBeChangedOrDropped() {
        app.stub.setAppFlags(GENDER_ASKED);
        Activity seats = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 0), 0);

        tap(seat(seats, "L2"));
        assertTrue(message().startsWith("Set Gender For Seat No: L2"));
        answer(DialogInterface.BUTTON_NEUTRAL);                  // Female
        tap(seat(seats, "L3"));
        answer(DialogInterface.BUTTON_NEGATIVE);                 // Cancel: not taken
        assertFalse(seat(seats, "L3").isSelected());
        tap(seat(seats, "L5"));
        answer(DialogInterface.BUTTON_POSITIVE);                 // Male
        tap(seat(seats, "L2"));
        assertTrue(message().startsWith(seats.getString(R.string.DeselectorChangeGenderForSeatNo)));
        answer(DialogInterface.BUTTON_POSITIVE);                 // change to Male
        tap(seat(seats, "L5"));
        answer(DialogInterface.BUTTON_NEGATIVE);                 // Deselect
        assertFalse(seat(seats, "L5").isSelected());
        tap(seat(seats, "L7"));
        answer(DialogInterface.BUTTON_NEUTRAL);
        points(seats, 1, 1);
        seats.findViewById(R.id.btn_Continue).performClick();

        BookingPreferences trip = new BookingPreferences(seats);
        assertEquals("L2,L7", trip.getSeats());
        assertEquals("L2,M|L7,F", trip.getSeatNames());
        assertEquals("M,F", trip.getSeatGenders());
    }

    @Test
    public void noMoreThanTenSeatsAreTaken() {
        Activity seats = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 0), 0);
        for (int i = 1; i <= 11; i++) {
            tap(seat(seats, "L" + i));
        }
        assertEquals(seats.getString(R.string.YoucannotselectmorethanTenSeats), message());
        assertFalse(seat(seats, "L11").isSelected());
        points(seats, 1, 1);
        seats.findViewById(R.id.btn_Continue).performClick();
        assertEquals(10, new BookingPreferences(seats).getTotalSeat());
    }

    @Test
    public void continueAsksForASeatThenTheBoardingAndDroppingPoints() {
        Activity seats = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 0), 0);
        Button go = seats.findViewById(R.id.btn_Continue);
        go.performClick();
        assertEquals(seats.getString(R.string.Pleaseselectatleastseat), message());
        tap(seat(seats, "L2"));
        go.performClick();
        assertEquals(seats.getString(R.string.SelectBoardingPoint), ShadowToast.getTextOfLatestToast());
        points(seats, 1, 0);
        go.performClick();
        assertEquals(seats.getString(R.string.selectdroppingoint), ShadowToast.getTextOfLatestToast());
        assertNull(app.nextIntent());
    }

    @Test
    public void theTripStringsHoldEverySeatInTapOrder() {
        app.stub.setAppFlags(GENDER_ASKED);
        Activity seats = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 0), 0);
        tap(seat(seats, "L2"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // the upper deck shows on its tab; its seat buttons reuse the lower deck's ids
        assertFalse(seat(seats, "U2").isShown());
        seats.findViewById(R.id.btn_upper).performClick();
        tap(seat(seats, "U2"));
        answer(DialogInterface.BUTTON_NEUTRAL);
        points(seats, 1, 2);
        seats.findViewById(R.id.btn_Continue).performClick();

        BookingPreferences trip = new BookingPreferences(seats);
        assertEquals(2, trip.getTotalSeat());
        assertEquals("L2,U2", trip.getSeats());
        assertEquals(1, trip.getTotalSeaters());
        assertEquals(1, trip.getTotalSleepers());
        assertEquals("L2,M|U2,F", trip.getSeatNames());
        assertEquals("630.0,945.0", trip.getSeatFares());
        assertEquals(",600.0,900.0", trip.getSeatBaseFare());     // payment reads them after substring(1)
        assertEquals(",30.0,45.0", trip.getSeatServiceTax());
        assertEquals("1575.0", trip.getTotalPay());
        assertEquals("1500.0", trip.getTotalBaseFare());
        assertEquals("75.0", trip.getTotalServiceTax());
        assertEquals("630.0", trip.getTotalSeaterAmt());
        assertEquals("945.0", trip.getTotalSleeperAmt());
        assertEquals("L2,M,600.0,30.0,630.0#U2,F,900.0,45.0,945.0", trip.getSeatDetailsText());
        assertEquals("Dadar", trip.getDropName());
        assertEquals("07:40 AM", trip.getDropTime());
    }

    @Test
    public void discardingTheReturnTripGoesToPaymentWithTheOnwardSeatsOnly() {
        Activity onward = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 5), 0);
        SessionStore session = new SessionStore(onward);
        assertEquals(1, session.getTripType());
        tap(seat(onward, "L2"));
        points(onward, 1, 1);
        onward.findViewById(R.id.btn_Continue).performClick();
        assertEquals(2, session.getTripType());

        Activity returnSeats = pickBus(app.follow(), 0);
        returnSeats.findViewById(R.id.btn_discardReturnTripSeat).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(returnSeats.getString(R.string.discardreturntripdialog),
                ((TextView) ask.findViewById(R.id.txtTitle)).getText().toString());
        ask.findViewById(R.id.btnPositive).performClick();

        assertEquals(0, session.getTripType());
        assertEquals(PaymentSelectionActivity.class.getName(), app.nextIntent().getComponent().getClassName());
        assertEquals("L2", new BookingPreferences(onward).getSeats());
    }

    @Test
    public void withFlag11NoDroppingPointIsAsked() {
        app.stub.setAppFlags("1,1,1,1,1,1,1,1,1,1,1,0,1,1,1,1,1");
        Activity seats = pickBus(search(home(), "Ahmedabad", "Mumbai", 3, 0), 0);
        assertFalse(seats.findViewById(R.id.sp_DropingPoint).isShown());
        tap(seat(seats, "L2"));
        ((Spinner) seats.findViewById(R.id.sp_BoardingPoint)).setSelection(1);
        app.settle();
        seats.findViewById(R.id.btn_Continue).performClick();
        assertEquals(PaymentSelectionActivity.class.getName(), app.nextIntent().getComponent().getClassName());
        assertEquals(0, new BookingPreferences(seats).getDropId());
    }

    // ------------------------------------------------------------------ steps

    private Activity home() {
        return app.launchToHome(new ArrayList<>());
    }

    private static String day(int daysAhead) {
        return LocalDate.now().plusDays(daysAhead).format(DMY);
    }

    /** The names a city field offers. */
    private static List<String> offered(Activity home, int fieldId) {
        ListAdapter names = ((AutoCompleteTextView) home.findViewById(fieldId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; names != null && i < names.getCount(); i++) {
            out.add(String.valueOf(names.getItem(i)));
        }
        return out;
    }

    /** Types the source city and picks it from the names the field then offers. */
    private void setSource(Activity home, String city) {
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity);
        source.setText(city);
        app.settle();
        int position = offered(home, R.id.actv_SourceCity).indexOf(city);
        assertTrue(city + " is not offered", position >= 0);
        source.getOnItemClickListener().onItemClick(null, null, position, position);
        app.settle();
    }

    /** Picks a date in the app's date dialog (the framework's clock set to the real one first). */
    private void pickDate(Activity home, int buttonId, int daysAhead) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        home.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now().plusDays(daysAhead);
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** Fills the home screen (returnDays 0: one way) and searches; returns the routes screen. */
    private Activity search(Activity home, String from, String to, int daysAhead, int returnDays) {
        setSource(home, from);
        ((TextView) home.findViewById(R.id.actv_DestiCity)).setText(to);
        pickDate(home, R.id.btn_journeyDate, daysAhead);
        if (returnDays > 0) {
            home.findViewById(R.id.chk_returnTrip).performClick();
            pickDate(home, R.id.btn_returnDate, returnDays);
        }
        home.findViewById(R.id.btn_searchBus).performClick();
        return app.follow();
    }

    /** Home menu -> Recent Searches. */
    private Activity recentSearches(Activity home) {
        home.findViewById(R.id.ib_menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_recent_search));
        return app.follow();
    }

    private Activity pickBus(Activity routes, int position) {
        ListView list = routes.findViewById(R.id.lv_availableRoutes);
        list.performItemClick(row(routes, position), position, position);
        return app.follow();
    }

    /** Row of the screen's list, as its adapter draws it. */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(a instanceof AvailableRoutesActivity ? R.id.lv_availableRoutes : R.id.listView1);
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts a user sees in this view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> items(Activity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            out.add(String.valueOf(s.getAdapter().getItem(i)));
        }
        return out;
    }

    private static Button seat(Activity seats, String no) {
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

    /** A user's tap: fails on a seat that is hidden or disabled. */
    private void tap(View v) {
        assertTrue("tapped a seat that is not shown", v.isShown());
        shadowOf(v).checkedPerformClick();
        app.settle();
    }

    private void points(Activity seats, int boarding, int dropping) {
        ((Spinner) seats.findViewById(R.id.sp_BoardingPoint)).setSelection(boarding);
        ((Spinner) seats.findViewById(R.id.sp_DropingPoint)).setSelection(dropping);
        app.settle();
    }

    /** The colour a seat button is painted in (its background tinted with SRC_IN). */
    private static int tint(View v) {
        Drawable d = v.getBackground();
        ColorFilter f = (d instanceof LayerDrawable ? ((LayerDrawable) d).getDrawable(0) : d).getColorFilter();
        for (String c : new String[]{"#9E9E9E", "#E91E63", "#4CAF50", "#FFC107"}) {
            if (new PorterDuffColorFilter(Color.parseColor(c), PorterDuff.Mode.SRC_IN).equals(f)) {
                return Color.parseColor(c);
            }
        }
        return 0;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        app.settle();
    }

    /** The service's reference of the first bus from one city id to another on that day. */
    private static String reference(int from, int to, int daysAhead) {
        ApiClient api = new ApiClient();
        String routes = api.postSoapRequest("GetAvailableRoutes_STax",
                new SoapRequests().buildAvailableRoutesRequest(0, from, to, day(daysAhead)));
        return api.parseXml(routes).getElementsByTagName("ReferenceNumber").item(0).getTextContent();
    }

    /** Another customer holds these seats ("no,M|no,F") on the first Ahmedabad -> Mumbai bus of that day. */
    private static void holdSeats(int daysAhead, String seats) {
        String reply = new ApiClient().postSoapRequest("BlockSeatV2", new SoapRequests().buildBlockSeatRequest(0,
                reference(1, 4, daysAhead), "Other", "30", seats, "other@example.com", "9800000000", 101, 0, 2));
        assertTrue(reply, reply.contains("<Status>1</Status>"));
    }
}
