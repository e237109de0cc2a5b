/*
 * Robolectric tests that drive the app from the home screen through bus search, the recent-search
 * list and the seat screen, then check what lands in the booking and session stores before
 * payment. Every test gets a fresh AppDriver rule, which launches screens, follows the intents
 * they fire and exposes the stubbed server as `service` and `stub`. Tests that hold seats must
 * call holdSeats before searching, and tests that change flags must call setAppFlags before the
 * seat screen opens, since the counts and options are read when those screens are built. Helpers
 * at the end turn list rows and button tints into values the assertions can compare.
 */
package com.galnofen.chiragtravelsco.activity;

import static com.galnofen.chiragtravelsco.AppDriver.alertMessage;
import static com.galnofen.chiragtravelsco.AppDriver.dialogTitle;
import static com.galnofen.chiragtravelsco.AppDriver.dialogYes;
import static com.galnofen.chiragtravelsco.AppDriver.dmy;
import static com.galnofen.chiragtravelsco.AppDriver.offered;
import static com.galnofen.chiragtravelsco.AppDriver.seat;
import static com.galnofen.chiragtravelsco.AppDriver.spinnerItems;
import static com.galnofen.chiragtravelsco.AppDriver.text;
import static com.galnofen.chiragtravelsco.AppDriver.visibleTexts;
import static com.galnofen.chiragtravelsco.ServiceCalls.AHMEDABAD;
import static com.galnofen.chiragtravelsco.ServiceCalls.FIRST_BUS;
import static com.galnofen.chiragtravelsco.ServiceCalls.MUMBAI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.booking.BookingPreferences;
import com.galnofen.chiragtravelsco.booking.ReturnBookingPreferences;
import com.galnofen.chiragtravelsco.booking.SessionStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/**
 * Searching buses, recent searches and choosing seats (one way and round trip), from the home
 * screen the launcher opens, against stubs/. Ahmedabad -> Mumbai runs the 21:30 A/C seater/sleeper
 * (2+1 layout, lower L1-L15, upper U1-U12; seat 630.0, berth 945.0) and the 07:00 non-A/C seater.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSeatsTest {

    /**
     * App flags as a comma list where only index 13 (counting from 0) is 0; the two tests that set
     * it show that every seat tap then opens a gender dialog.
     */
    private static final String GENDER_ASKED = "1,1,1,1,1,1,1,1,1,1,1,1,1,0,1,1,1";

    /**
     * Created anew for each test, so stub flags, held seats and stored preferences never carry
     * over from one test to the next.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    // ------------------------------------------------------------------ the jobs

    @Test
    public void searchListsTheBusesOfThatDay() {
        Activity home = app.launchToHome();
        app.pickCity(home, R.id.actv_SourceCity, "Ahmedabad");
        // Picking a source narrows the destination suggestions to the cities reachable from it,
        // listed alphabetically.
        assertEquals(List.of("Mumbai", "Rajkot", "Surat", "Vadodara"), offered(home, R.id.actv_DestiCity));
        Activity routes = app.search(home, "Ahmedabad", "Mumbai", 3, 0);

        assertTrue(routes instanceof AvailableRoutesActivity);
        assertEquals("Ahmedabad To Mumbai", visibleTexts(routes).get(0));
        // The list holds exactly the two buses of that day, 21:30 and 07:00, in that order.
        assertEquals(2, ((ListView) routes.findViewById(R.id.lv_availableRoutes)).getAdapter().getCount());
        List<String> first = visibleTexts(row(routes, 0));
        // The seat and berth fares share one cell, one per line; 27 seats is the full 15 lower
        // plus 12 upper with nothing held.
        assertTrue(first.toString(), first.containsAll(List.of("Ahmedabad - Mumbai", "A/C  Seat  Sleeper",
                "09:30 PM", "06:50 AM", "630.0\n945.0", "27 seats available")));
        List<String> second = visibleTexts(row(routes, 1));
        assertTrue(second.toString(), second.containsAll(List.of("07:00 AM", "441.0", "32 seats available")));
        assertEquals(View.GONE, routes.findViewById(R.id.tv_noBus).getVisibility());
    }

    @Test
    public void aRecentSearchFillsTheHomeScreenAgain() {
        // Two searches are stored, and the list shows the newer one first: row 0 is Mumbai to
        // Surat, so row 1 is the older Ahmedabad to Mumbai.
        Activity home = app.launchToHome();
        app.search(home, "Ahmedabad", "Mumbai", 3, 0);
        app.search(home, "Mumbai", "Surat", 4, 0);

        Activity list = app.openFromMenu(home, R.id.menu_recent_search);
        assertTrue(list instanceof Activity_RecentSearchList);
        ListView searches = list.findViewById(R.id.listView1);
        assertEquals(2, searches.getAdapter().getCount());
        assertTrue(visibleTexts(row(list, 0)).containsAll(List.of("Mumbai", "Surat")));

        // Clicking a stored search reopens the home screen with its cities and journey date filled
        // back in, rather than going straight to the bus list.
        row(list, 1).performClick();
        Activity again = app.follow();
        assertTrue(again instanceof SelectJourneyActivity);
        assertEquals("Ahmedabad", text(again, R.id.actv_SourceCity));
        assertEquals("Mumbai", text(again, R.id.actv_DestiCity));
        assertEquals(day(3), text(again, R.id.btn_journeyDate));
        again.findViewById(R.id.btn_searchBus).performClick();
        Activity routes = app.follow();
        assertEquals("Ahmedabad To Mumbai", text(routes, R.id.txtTitle_Base));
    }

    @Test
    public void pickedSeatsAndPointsAreStoredForPayment() {
        Activity seats = firstBusSeats(0);

        assertTrue(seats instanceof SeatArrangementActivity);
        List<String> seen = visibleTexts(seats);
        assertTrue(seen.toString(), seen.containsAll(List.of("Ahmedabad To Mumbai", "2+1 Seater / Sleeper",
                "L1", "L15", "Lower Deck", "Upper Deck")));
        assertEquals(15, ((ViewGroup) seats.findViewById(R.id.li_Arrangement)).getChildCount());
        assertEquals(12, ((ViewGroup) seats.findViewById(R.id.li_UpLower)).getChildCount());
        assertEquals(List.of("Select boarding point", "09:30 PM @ Paldi", "09:50 PM @ Iskcon Cross Road"),
                spinnerItems(seats, R.id.sp_BoardingPoint));
        assertEquals(List.of("Select dropping point", "06:50 AM @ Borivali", "07:40 AM @ Dadar"),
                spinnerItems(seats, R.id.sp_DropingPoint));

        // Boarding index 2 is "09:50 PM @ Iskcon Cross Road" (pickup 102) and dropping index 1 is
        // "06:50 AM @ Borivali" (drop 401); index 0 of each spinner is the prompt.
        app.takeSeats(seats, 2, 1, "L2");

        assertEquals(PaymentSelectionActivity.class.getName(), app.nextScreen());
        BookingPreferences trip = new BookingPreferences(seats);
        assertEquals("L2", trip.getSeats());
        // One lower-deck seat, so the total is just the seat fare, 630.0.
        assertEquals("630.0", trip.getTotalPay());
        assertEquals(102, trip.getPickupId());
        assertEquals("Iskcon Cross Road", trip.getPickupName());
        assertEquals(401, trip.getDropId());
    }

    @Test
    public void roundTripPicksTheReturnBusAndSeatsBeforePayment() {
        // returnDays 5 makes this a round trip returning 5 days from today, so taking onward seats
        // opens the return search instead of payment.
        Activity onward = firstBusSeats(5);
        app.takeSeats(onward, 1, 1, "L2");

        Activity back = app.follow();
        assertTrue(back instanceof AvailableRoutesActivity);
        assertEquals("Mumbai To Ahmedabad", text(back, R.id.txtTitle_Base));
        assertTrue(visibleTexts(row(back, 0)).contains("10:00 PM"));
        Activity returnSeats = app.pickBus(back, 0);
        assertTrue(visibleTexts(returnSeats).contains("Mumbai To Ahmedabad"));
        // The return seat screen shows the return date, today plus 5, not the onward date of today
        // plus 3.
        assertTrue(text(returnSeats, R.id.tv_Seat_JDate).contains(day(5)));
        assertEquals(View.VISIBLE, returnSeats.findViewById(R.id.btn_discardReturnTripSeat).getVisibility());
        app.takeSeats(returnSeats, 1, 2, "L5");

        assertEquals(PaymentSelectionActivity.class.getName(), app.nextScreen());
        assertEquals("L2", new BookingPreferences(onward).getSeats());
        ReturnBookingPreferences returnTrip = new ReturnBookingPreferences(returnSeats);
        assertEquals("L5", returnTrip.getReturnSeats());
        // The return reference is built from the reversed route, the return date and the first
        // bus, so it points at a different booking slot than the onward one.
        assertEquals(app.service.reference(MUMBAI, AHMEDABAD, LocalDate.now().plusDays(5), FIRST_BUS),   // the return date
                returnTrip.getReturnReferenceNumber());
        assertEquals(101, returnTrip.getReturnDropId());
        // Trip type 2 marks a round trip whose onward seats are already taken.
        assertEquals(2, new SessionStore(returnSeats).getTripType());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void leavingTheReturnListMakesTheOnwardSeatsOnwardAgain() {
        Activity onward = firstBusSeats(5);
        app.takeSeats(onward, 1, 1, "L2");
        // Backing out of the return bus list has to roll the trip type from 2 back to 1, or the
        // next Continue on the onward screen would skip the return search.
        app.follow().onBackPressed();

        assertEquals(1, new SessionStore(onward).getTripType());
        onward.findViewById(R.id.btn_Continue).performClick();
        // Continuing again goes back to the return list, not to payment, because the trip is still
        // a round trip with no return seats.
        assertEquals(AvailableRoutesActivity.class.getName(), app.nextScreen());
    }

    @Test
    public void searchRefusesEmptyOrUnknownCitiesAndSaysWhenNoBusRuns() {
        Activity home = app.launchToHome();
        app.pickCity(home, R.id.actv_SourceCity, "Ahmedabad");
        // Only the source is filled, so the search stops with a toast asking for the journey
        // details.
        home.findViewById(R.id.btn_searchBus).performClick();
        assertEquals(home.getString(R.string.fill_journey_details), ShadowToast.getTextOfLatestToast());
        ((TextView) home.findViewById(R.id.actv_DestiCity)).setText("Pune");
        home.findViewById(R.id.btn_searchBus).performClick();
        assertEquals(home.getString(R.string.selectValidCity), ShadowToast.getTextOfLatestToast());
        assertNull(app.nextIntent());

        // Rajkot is a known city, but no bus runs there from Mumbai
        Activity routes = app.search(home, "Mumbai", "Rajkot", 3, 0);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.tv_noBus).getVisibility());
        assertEquals(0, ((ListView) routes.findViewById(R.id.lv_availableRoutes)).getCount());
    }

    @Test
    public void recentSearchesWithNoneSaySoAndClose() {
        // With no stored search, the list screen shows a toast and finishes at once instead of
        // showing an empty list.
        Activity list = app.openFromMenu(app.launchToHome(), R.id.menu_recent_search);
        assertEquals(list.getString(R.string.EmptySearch), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aBusWithNoSeatLeftIsSoldOutAndItsAmenitiesShow() {
        // All 27 seats, 15 lower and 12 upper, are held, which leaves the first bus with 0 seats.
        String all = "L1,M|L2,M|L3,M|L4,M|L5,M|L6,F|L7,M|L8,M|L9,M|L10,M|L11,M|L12,M|L13,M|L14,M|L15,M"
                + "|U1,M|U2,M|U3,F|U4,M|U5,M|U6,M|U7,M|U8,M|U9,M|U10,M|U11,M|U12,M";
        holdSeats(3, all);
        Activity routes = app.search(app.launchToHome(), "Ahmedabad", "Mumbai", 3, 0);

        View full = row(routes, 0);
        assertTrue(visibleTexts(full).containsAll(List.of("Sold out", "0 seats available")));
        full.findViewById(R.id.img_RouteAminities).performClick();
        List<String> amenities = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(amenities.toString(), amenities.containsAll(List.of("Wi-Fi", "Charging point",
                "USB socket at every seat and berth", "Blanket", "Water bottle")));
        // Holding seats on the 21:30 bus leaves the 07:00 bus at its full 32.
        assertTrue(visibleTexts(row(routes, 1)).contains("32 seats available"));
    }

    @Test
    public void seatsShowTheirStateInTheStoredColoursAndOnlyFreeOnesTakeATap() {
        // Two held seats bring the count down to 27 - 2 = 25.
        holdSeats(3, "L1,M|L4,F");
        Activity routes = app.search(app.launchToHome(), "Ahmedabad", "Mumbai", 3, 0);
        assertTrue(visibleTexts(row(routes, 0)).contains("25 seats available"));
        Activity seats = app.pickBus(routes, 0);

        Button booked = seat(seats, "L1"), ladies = seat(seats, "L4"), free = seat(seats, "L2"),
                keptForLadies = seat(seats, "L6");
        // Held seats are disabled and coloured by the gender they were held for: grey for M, pink
        // for F.
        assertFalse(booked.isEnabled());
        assertEquals(Color.parseColor("#9E9E9E"), tint(booked));
        assertFalse(ladies.isEnabled());
        assertEquals(Color.parseColor("#E91E63"), tint(ladies));
        // L6 is not held, so it is enabled and tappable like any other free seat.
        assertTrue(free.isEnabled() && keptForLadies.isEnabled());
        assertEquals(Color.parseColor("#4CAF50"), tint(free));

        // Tapping a free seat selects it in amber, and a second tap clears it back to green.
        app.tap(free);
        assertTrue(free.isSelected());
        assertEquals(Color.parseColor("#FFC107"), tint(free));
        app.tap(free);
        assertFalse(free.isSelected());
        assertEquals(Color.parseColor("#4CAF50"), tint(free));
    }

    @Test
    public void withFlag13TheGenderIsAskedPerSeatAndCanBeChangedOrDropped() {
        // Flags must be set before the seat screen is built, because it reads them as it opens.
        app.stub.setAppFlags(GENDER_ASKED);
        Activity seats = firstBusSeats(0);

        app.tap(seat(seats, "L2"));
        assertTrue(alertMessage().startsWith("Set Gender For Seat No: L2"));
        app.answer(DialogInterface.BUTTON_NEUTRAL);                  // Female
        app.tap(seat(seats, "L3"));
        app.answer(DialogInterface.BUTTON_NEGATIVE);                 // Cancel: not taken
        assertFalse(seat(seats, "L3").isSelected());
        app.tap(seat(seats, "L5"));
        app.answer(DialogInterface.BUTTON_POSITIVE);                 // Male
        // Tapping a seat that is already taken asks whether to change its gender or drop it, not
        // which gender to set.
        app.tap(seat(seats, "L2"));
        assertTrue(alertMessage().startsWith(seats.getString(R.string.DeselectorChangeGenderForSeatNo)));
        app.answer(DialogInterface.BUTTON_POSITIVE);                 // change to Male
        app.tap(seat(seats, "L5"));
        app.answer(DialogInterface.BUTTON_NEGATIVE);                 // Deselect
        assertFalse(seat(seats, "L5").isSelected());
        app.tap(seat(seats, "L7"));
        app.answer(DialogInterface.BUTTON_NEUTRAL);
        // Trace: L2 was taken as F and then changed to M, L3 was cancelled, L5 was taken as M and
        // then dropped, and L7 was taken as F, which leaves L2 as M and L7 as F.
        app.points(seats, 1, 1);
        seats.findViewById(R.id.btn_Continue).performClick();

        BookingPreferences trip = new BookingPreferences(seats);
        assertEquals("L2,L7", trip.getSeats());
        // Seat names pair each seat with its gender, "no,G", joined by "|", in the same form
        // holdSeats uses.
        assertEquals("L2,M|L7,F", trip.getSeatNames());
        assertEquals("M,F", trip.getSeatGenders());
    }

    @Test
    public void noMoreThanTenSeatsAreTaken() {
        Activity seats = firstBusSeats(0);
        // Eleven taps are made, but the eleventh is refused with an alert, so L11 stays unselected
        // and only L1 to L10 are booked.
        for (int i = 1; i <= 11; i++) {
            app.tap(seat(seats, "L" + i));
        }
        assertEquals(seats.getString(R.string.YoucannotselectmorethanTenSeats), alertMessage());
        assertFalse(seat(seats, "L11").isSelected());
        app.points(seats, 1, 1);
        seats.findViewById(R.id.btn_Continue).performClick();
        assertEquals(10, new BookingPreferences(seats).getTotalSeat());
    }

    @Test
    public void continueAsksForASeatThenTheBoardingAndDroppingPoints() {
        Activity seats = firstBusSeats(0);
        Button go = seats.findViewById(R.id.btn_Continue);
        // Each Continue stops at the first missing step: first no seat, then no boarding point,
        // then no dropping point; the order of these checks is what is asserted.
        go.performClick();
        assertEquals(seats.getString(R.string.Pleaseselectatleastseat), alertMessage());
        app.tap(seat(seats, "L2"));
        go.performClick();
        assertEquals(seats.getString(R.string.SelectBoardingPoint), ShadowToast.getTextOfLatestToast());
        // Dropping index 0 is the spinner's prompt, so it counts as not chosen.
        app.points(seats, 1, 0);
        go.performClick();
        assertEquals(seats.getString(R.string.selectdroppingoint), ShadowToast.getTextOfLatestToast());
        assertNull(app.nextIntent());
    }

    @Test
    public void theTripStringsHoldEverySeatInTapOrder() {
        app.stub.setAppFlags(GENDER_ASKED);
        Activity seats = firstBusSeats(0);
        app.tap(seat(seats, "L2"));
        app.answer(DialogInterface.BUTTON_POSITIVE);
        // the upper deck shows on its tab; its seat buttons reuse the lower deck's ids
        assertFalse(seat(seats, "U2").isShown());
        seats.findViewById(R.id.btn_upper).performClick();
        app.tap(seat(seats, "U2"));
        app.answer(DialogInterface.BUTTON_NEUTRAL);
        // Dropping index 2 is "07:40 AM @ Dadar", which the drop name and time below come from.
        app.points(seats, 1, 2);
        seats.findViewById(R.id.btn_Continue).performClick();

        BookingPreferences trip = new BookingPreferences(seats);
        assertEquals(2, trip.getTotalSeat());
        assertEquals("L2,U2", trip.getSeats());
        assertEquals(1, trip.getTotalSeaters());
        assertEquals(1, trip.getTotalSleepers());
        assertEquals("L2,M|U2,F", trip.getSeatNames());
        // Each fare is base plus service tax: L2 is 600.0 + 30.0 = 630.0 and berth U2 is 900.0 +
        // 45.0 = 945.0.
        assertEquals("630.0,945.0", trip.getSeatFares());
        assertEquals(",600.0,900.0", trip.getSeatBaseFare());     // payment reads them after substring(1)
        assertEquals(",30.0,45.0", trip.getSeatServiceTax());
        // The totals are sums over the seats: 630 + 945 = 1575, 600 + 900 = 1500 and 30 + 45 = 75.
        assertEquals("1575.0", trip.getTotalPay());
        assertEquals("1500.0", trip.getTotalBaseFare());
        assertEquals("75.0", trip.getTotalServiceTax());
        assertEquals("630.0", trip.getTotalSeaterAmt());
        assertEquals("945.0", trip.getTotalSleeperAmt());
        // One group per seat joined by "#": seat, gender, base fare, service tax, fare.
        assertEquals("L2,M,600.0,30.0,630.0#U2,F,900.0,45.0,945.0", trip.getSeatDetailsText());
        // One group per seat joined by "*"; its last field is 0 for the seat L2 and 1 for the
        // berth U2.
        assertEquals("L2,M,630.0,2,0*U2,F,945.0,2,1", trip.getSeatDetails());
        assertEquals("Dadar", trip.getDropName());
        assertEquals("07:40 AM", trip.getDropTime());
    }

    @Test
    public void discardingTheReturnTripGoesToPaymentWithTheOnwardSeatsOnly() {
        Activity onward = firstBusSeats(5);
        SessionStore session = new SessionStore(onward);
        assertEquals(1, session.getTripType());
        app.takeSeats(onward, 1, 1, "L2");
        // Taking onward seats on a round trip moves the trip type from 1 to 2 before the return
        // search opens.
        assertEquals(2, session.getTripType());

        Activity returnSeats = app.pickBus(app.follow(), 0);
        returnSeats.findViewById(R.id.btn_discardReturnTripSeat).performClick();
        assertEquals(returnSeats.getString(R.string.discardreturntripdialog), dialogTitle());
        // Confirming the discard sets trip type 0 and goes straight to payment, keeping the onward
        // booking untouched.
        dialogYes();

        assertEquals(0, session.getTripType());
        assertEquals(PaymentSelectionActivity.class.getName(), app.nextScreen());
        assertEquals("L2", new BookingPreferences(onward).getSeats());
    }

    @Test
    public void withFlag11NoDroppingPointIsAsked() {
        // Index 11 is the only 0 in this list, and with it the dropping-point spinner is hidden.
        app.stub.setAppFlags("1,1,1,1,1,1,1,1,1,1,1,0,1,1,1,1,1");
        Activity seats = firstBusSeats(0);
        assertFalse(seats.findViewById(R.id.sp_DropingPoint).isShown());
        app.tap(seat(seats, "L2"));
        ((Spinner) seats.findViewById(R.id.sp_BoardingPoint)).setSelection(1);
        // Lets the spinner's selection callback run before Continue is clicked, since takeSeats is
        // not used here.
        app.settle();
        seats.findViewById(R.id.btn_Continue).performClick();
        assertEquals(PaymentSelectionActivity.class.getName(), app.nextScreen());
        // With no dropping point asked, drop id stays 0 and payment still opens.
        assertEquals(0, new BookingPreferences(seats).getDropId());
    }

    // ------------------------------------------------------------------ steps

    /** Home -> Ahmedabad to Mumbai in 3 days (returnDays 0: one way) -> the first bus; its seats screen. */
    private Activity firstBusSeats(int returnDays) {
        // The journey is always 3 days ahead; a returnDays greater than 0 also sets the return
        // date that many days from today.
        return app.pickBus(app.search(app.launchToHome(), "Ahmedabad", "Mumbai", 3, returnDays), 0);
    }

    private static String day(int daysAhead) {
        // Formats the date the way the date button and seat screen show it.
        return dmy(LocalDate.now().plusDays(daysAhead));
    }

    /** Row of the screen's list, as its adapter draws it. */
    private static View row(Activity a, int position) {
        // Only the bus list and the recent-search list are supported; any other screen is looked
        // up as listView1.
        return AppDriver.row(a.findViewById(a instanceof AvailableRoutesActivity ? R.id.lv_availableRoutes : R.id.listView1), position);
    }

    /** The colour a seat button is painted in (its background tinted with SRC_IN). */
    private static int tint(View v) {
        Drawable d = v.getBackground();
        // The tint sits on the first layer when the background is layered, otherwise on the
        // drawable itself.
        ColorFilter f = (d instanceof LayerDrawable ? ((LayerDrawable) d).getDrawable(0) : d).getColorFilter();
        for (String c : new String[]{"#9E9E9E", "#E91E63", "#4CAF50", "#FFC107"}) {
            // A match needs an equal filter, meaning the same colour and SRC_IN mode, for one of
            // the four seat-state colours.
            if (new PorterDuffColorFilter(Color.parseColor(c), PorterDuff.Mode.SRC_IN).equals(f)) {
                return Color.parseColor(c);
            }
        }
        // Returns 0 when there is no filter or its colour is not one of the four states, so a
        // colour assert on it fails.
        return 0;
    }

    /** Another customer holds these seats ("no,M|no,F") on the first Ahmedabad -> Mumbai bus of that day. */
    private void holdSeats(int daysAhead, String seats) {
        // Books the seats straight through the stubbed service, so the search that follows sees
        // them as held by someone else; it must run before that search.
        app.service.block(app.service.reference(AHMEDABAD, MUMBAI, LocalDate.now().plusDays(daysAhead), FIRST_BUS),
                "Other", "30", seats, "other@example.com", "9800000000", 101, 0, 2);
    }
}
