/*
 * Drives the cancel-ticket screens end to end. Each test first books paid tickets straight through
 * the service with the app's own request builders. It then opens the search form from the home
 * menu and fills it so it opens the confirm screen, where it cancels whole tickets, chosen legs or
 * chosen seats. Afterwards it reads the PNRs and refund from the message or dialog text and asks
 * the service whether each seat is free again. The helpers run in one order: find() fills and
 * searches the form, then confirmWhole() or confirmPartial() ticks the terms, confirms and answers
 * the question dialog.
 */
package com.galnofen.chiragtravelsco.activity;

import static com.galnofen.chiragtravelsco.AppDriver.dialogTitle;
import static com.galnofen.chiragtravelsco.AppDriver.dismissAlert;
import static com.galnofen.chiragtravelsco.AppDriver.dmy;
import static com.galnofen.chiragtravelsco.AppDriver.loadedHtml;
import static com.galnofen.chiragtravelsco.AppDriver.loadedUrl;
import static com.galnofen.chiragtravelsco.AppDriver.text;
import static com.galnofen.chiragtravelsco.ServiceCalls.AHMEDABAD;
import static com.galnofen.chiragtravelsco.ServiceCalls.BUS_102;
import static com.galnofen.chiragtravelsco.ServiceCalls.BUS_201;
import static com.galnofen.chiragtravelsco.ServiceCalls.MUMBAI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cancelling a ticket, whole or in part, from the menu's "Cancel Ticket", against stubs/. The paid
 * bookings are made through the service with the app's own SoapRequests builders (the booking
 * screens are tested elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class CancellationTest {

    /**
     * Every booking and every search uses this one passenger, so the e-mail typed by find() is
     * always the one the orders here were placed with.
     */
    private static final String NAME = "Asha Patel", EMAIL = "asha.patel@example.com", MOBILE = "9876543210";

    /**
     * A fresh driver per test: app.service books and queries through the stub, app.stub exposes
     * the stub's recorded state, and the navigation calls move between screens.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    // ------------------------------------------------------------------ the jobs

    @Test
    public void wholeTicketIsCancelledFromTheMenuAndItsSeatsAreFreed() {
        // Five days ahead is far past 48 hours before the 07:00 departure, so the top 90 % step of
        // policyPercent() applies whatever the clock says.
        LocalDate day = LocalDate.now().plusDays(5);
        String ref = bus102(day);
        // Two seats in one booking, so the confirm screen must show them as the same comma-joined
        // string that was booked.
        String pnr = bookOneLeg(ref, "S5,S6");

        ConfirmCancelActivity confirm = find(openFromMenu(), day, "Ahmedabad", "Mumbai", pnr);
        assertEquals(pnr, text(confirm, R.id.tv_PNR));
        assertEquals("S5,S6", text(confirm, R.id.tv_seatNames));
        assertEquals(dmy(day), text(confirm, R.id.tv_journeyDate));
        // The expected refund is derived from the fare the screen shows: a total of 1000 gives
        // 900, and DecimalFormat("#.##") prints it as "900", not "900.00", before " ( 90% )" is
        // added.
        double refund = Double.parseDouble(text(confirm, R.id.tv_totalFare)) * 0.9;   // 5 days ahead: 90 %
        assertEquals(new DecimalFormat("#.##").format(refund) + " ( 90% )", text(confirm, R.id.tv_refundAmount));

        confirmWhole(confirm);

        String message = text(confirm, R.id.tv_Message);
        assertTrue(message, message.contains("Ticket Status : PNR " + pnr + " cancelled."));
        // refundIn takes the first "Rs <number>" in the message, so the amount is compared as a
        // number within 0.01 rather than as text.
        assertEquals(refund, refundIn(message), 0.01);
        // After a whole cancel both seats must be handed back to the bus, which the service
        // reports as "Y".
        assertEquals("Y", seatAvailable(ref, "S5"));
        assertEquals("Y", seatAvailable(ref, "S6"));
    }

    @Test
    public void partOfTicketIsCancelledAndTheRestKeepsANewPnrShownOnTheTicket() throws Exception {
        LocalDate day = LocalDate.now().plusDays(5);
        String ref = bus102(day);
        String pnr = bookOneLeg(ref, "S9,S10");

        ConfirmCancelActivity confirm = find(openFromMenu(), day, "Ahmedabad", "Mumbai", pnr);
        // Both seats are on one bus and of one kind, so half the total is one seat's fare; with a
        // total of 1000, cancelling S9 alone should refund 500 × 0.9 = 450.
        double seatFare = Double.parseDouble(text(confirm, R.id.tv_totalFare)) / 2;   // two seats of one kind
        String dialog = confirmPartial(confirm, "S9");

        // The seat kept, S10, gets a new PNR; its number is captured here because the ticket page
        // opened below must show it.
        Matcher newPnr = Pattern.compile("New PNR No:(\\d+)").matcher(dialog);
        assertTrue(dialog, dialog.contains("Seats S9 of PNR " + pnr + " are cancelled.") && newPnr.find());
        Matcher refund = Pattern.compile("Refund Amount :([0-9.]+)").matcher(dialog);
        assertTrue(dialog, refund.find());
        assertEquals(seatFare * 0.9, Double.parseDouble(refund.group(1)), 0.01);
        // After the partial cancel the latest dialog is the report, whose positive button reads
        // View Ticket and opens the reissued ticket.
        Button viewTicket = latestDialogButton();
        assertEquals("View Ticket", viewTicket.getText().toString());
        viewTicket.performClick();
        Activity ticket = app.follow();
        assertTrue(ticket instanceof TicketPrintActivity);
        String url = loadedUrl(ticket, R.id.web_ticket);
        // The ticket loads from the stub's own address, so the same URL can be fetched again
        // through app.service and its page text searched.
        assertTrue(url, url.startsWith(app.stub.baseUrl()));
        String page = app.service.page(url);
        assertTrue(page, page.contains(newPnr.group(1)) && page.contains("Partly cancelled") && page.contains("S10"));

        assertEquals("Y", seatAvailable(ref, "S9"));
        // S10 stays booked under the new PNR, so only S9 is free.
        assertEquals("N", seatAvailable(ref, "S10"));
    }

    @Test
    public void roundTripIsFoundWithBothLegsAndBothAreCancelled() {
        // The return leg runs two days after the onward one, on bus 201 the other way.
        LocalDate out = LocalDate.now().plusDays(5), back = out.plusDays(2);
        String refOut = bus102(out), refBack = bus201(back);
        String[] pnrs = bookRoundTrip(refOut, "S7", refBack, "L4");

        // Searching with the onward PNR brings up both legs; the return leg's views are the
        // r_-prefixed ones.
        ConfirmCancelActivity confirm = find(openFromMenu(), out, "Ahmedabad", "Mumbai", pnrs[0]);
        assertEquals(pnrs[1], text(confirm, R.id.r_tv_PNR));
        assertEquals("L4", text(confirm, R.id.r_tv_seatNames));
        assertEquals(dmy(back), text(confirm, R.id.r_tv_journeyDate));
        // The onward leg is ticked when the screen opens and the return leg is not, as
        // onlyTheLegsTickedAreCancelled shows, so this one click leaves both legs ticked.
        confirm.findViewById(R.id.chk_return_trip).performClick();

        confirmWhole(confirm);

        String message = text(confirm, R.id.tv_Message);
        // With both legs cancelled, the message names the onward and return PNRs together, in that
        // order.
        assertTrue(message, message.contains("PNR " + pnrs[0] + ", " + pnrs[1] + " cancelled."));
        assertEquals("Y", seatAvailable(refOut, "S7"));
        assertEquals("Y", seatAvailable(refBack, "L4"));
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void searchFormRefusesWhatIsMissingOrWrongAndShowsPolicyAndTerms() {
        CancellationActivity form = app.start(CancellationActivity.class);   // no city stored: fetched from the service
        LocalDate day = LocalDate.now().plusDays(3);

        // The form checks in a fixed order: terms, then empty fields, then e-mail, then city. Each
        // search below fixes one fault to reach the next check.
        search(form);
        assertEquals(form.getString(R.string.agreeTandC), ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.chk_Pay_AcceptTerms_cancel)).setChecked(true);
        search(form);
        // Terms are now ticked but nothing is filled, so the empty-field message comes next.
        assertEquals(form.getString(R.string.FillDetails), ShadowToast.getTextOfLatestToast());
        pickDate(form, day);
        ((AutoCompleteTextView) form.findViewById(R.id.actv_SourceCity_Cancel)).setText("Pune");   // typed, not offered
        app.pickCity(form, R.id.actv_DestiCity_Cancel, "Mumbai");
        ((EditText) form.findViewById(R.id.et_Pay_PNR)).setText("41999999");
        ((EditText) form.findViewById(R.id.et_email)).setText("asha.patel@example");
        // An address whose domain has no dot is refused before the city is looked at.
        search(form);
        assertEquals(form.getString(R.string.ValidMail), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_email)).setText("asha@patel-family.co.in");   // a hyphen in the domain is valid
        search(form);
        // Pune was typed rather than chosen from the offered list, so it fails the city check once
        // the e-mail passes.
        assertEquals(form.getString(R.string.selectValidCity), ShadowToast.getTextOfLatestToast());
        app.pickCity(form, R.id.actv_SourceCity_Cancel, "Ahmedabad");

        search(form);   // a PNR that no booking has
        assertEquals("No ticket has this PNR and e-mail ID.", dismissAlert());
        // A failed lookup leaves the user on the form: no confirm screen is started.
        assertTrue(app.nextIntent() == null);

        form.findViewById(R.id.btn_cancelpolicy).performClick();
        app.settle();
        // The policy text goes into a WebView added as the first child of that container, so the
        // HTML is read from there.
        String html = loadedHtml((WebView) ((ViewGroup) form.findViewById(R.id.bTextcancel)).getChildAt(0));
        // The policy page must state the 48-hour step and the share of the fare; policyPercent()
        // restates the same steps.
        assertTrue(html, html.contains("48 hours or more") && html.contains("% of the fare"));

        form.findViewById(R.id.btn_Pay_Terms_Cancel).performClick();
        assertEquals(TermsConditionActivity.class.getName(), app.nextScreen());
    }

    @Test
    public void refundIsTheShareThatTheTimeLeftBeforeDepartureEarns() {
        LocalDate far = LocalDate.now().plusDays(6), near = LocalDate.now().plusDays(1);
        // Six days ahead is always past 48 hours. The near ticket, one day ahead, lands on a step
        // that depends on the clock when the search runs.
        String farPnr = bookOneLeg(bus102(far), "S11");
        String nearRef = bus102(near);
        String nearPnr = bookOneLeg(nearRef, "S11");
        // Bus 102 leaves at 07:00, so the near ticket's departure is 07:00 on that day.
        LocalDateTime departs = near.atTime(7, 0);

        CancellationActivity form = openFromMenu();
        assertEquals(90, shownPercent(find(form, far, "Ahmedabad", "Mumbai", farPnr)), 0);
        // The share is taken before and after the near search, and either one is accepted, since a
        // step edge may be crossed while the search runs. At 06:30 today, 24.5 hours are left,
        // giving 75; if the search ends after 07:00, fewer than 24 are left, giving 50.
        int before = policyPercent(departs);
        ConfirmCancelActivity nearConfirm = find(form, near, "Ahmedabad", "Mumbai", nearPnr);
        int after = policyPercent(departs);
        double percent = shownPercent(nearConfirm);
        assertTrue(percent + " not " + before + "/" + after, percent == before || percent == after);
        double fare = Double.parseDouble(text(nearConfirm, R.id.tv_totalFare));
        // The amount before the space in "amount ( percent% )" must equal fare × percent / 100;
        // 800 at 75 % gives 600.
        assertEquals(fare * percent / 100, Double.parseDouble(text(nearConfirm, R.id.tv_refundAmount).split(" ")[0]), 0.01);
    }

    @Test
    public void aCancelledSeatIsNeitherCancelledNorRefundedAgain() {
        LocalDate day = LocalDate.now().plusDays(5);
        String ref = bus102(day);
        String pnr = bookOneLeg(ref, "S13,S14");
        CancellationActivity form = openFromMenu();

        // part of it first: the seat kept has a new PNR, and only it is on the ticket found under that PNR
        String dialog = confirmPartial(find(form, day, "Ahmedabad", "Mumbai", pnr), "S13");
        Matcher m = Pattern.compile("New PNR No:(\\d+)").matcher(dialog);
        assertTrue(dialog, m.find());
        // After the partial cancel, only this new PNR names the ticket that kept S14.
        String keptPnr = m.group(1);
        // Searching by the kept PNR finds a ticket that holds S14 alone.
        ConfirmCancelActivity kept = find(form, day, "Ahmedabad", "Mumbai", keptPnr);
        assertEquals("S14", text(kept, R.id.tv_seatNames));
        // A second confirm screen for the same PNR is opened now, before any cancel, so that it is
        // out of date when it is used below.
        ConfirmCancelActivity stale = find(form, day, "Ahmedabad", "Mumbai", keptPnr);

        // the rest: its refund is for S14 only
        double fare = Double.parseDouble(text(kept, R.id.tv_totalFare));
        confirmWhole(kept);
        assertEquals(fare * 0.9, refundIn(text(kept, R.id.tv_Message)), 0.01);

        // a screen opened before that cannot cancel it again, nor can a new search find it
        int mails = app.stub.outbox().size();
        // The stale screen still shows the ticket, but confirming it is refused with an
        // already-cancelled message in place of a second refund.
        confirmWhole(stale);
        assertEquals("PNR " + keptPnr + " is already cancelled.", text(stale, R.id.tv_Message));
        assertEquals(mails, app.stub.outbox().size());
        ((EditText) form.findViewById(R.id.et_Pay_PNR)).setText(keptPnr);
        search(form);
        // A new search by the cancelled PNR is refused in an alert with the same words.
        assertEquals("PNR " + keptPnr + " is already cancelled.", dismissAlert());
        ((EditText) form.findViewById(R.id.et_Pay_PNR)).setText(pnr);
        search(form);
        // The original PNR no longer names any ticket once the partial cancel has moved S14 to a
        // new PNR.
        assertEquals("No ticket has this PNR and e-mail ID.", dismissAlert());
        assertEquals("Y", seatAvailable(ref, "S13"));
        assertEquals("Y", seatAvailable(ref, "S14"));
    }

    @Test
    public void onlyTheLegsTickedAreCancelled() {
        LocalDate out = LocalDate.now().plusDays(5), back = out.plusDays(1);
        String refOut = bus102(out), refBack = bus201(back);
        String[] pnrs = bookRoundTrip(refOut, "S15", refBack, "L7");
        CancellationActivity form = openFromMenu();
        ConfirmCancelActivity confirm = find(form, out, "Ahmedabad", "Mumbai", pnrs[0]);
        // The combined refund of the ticked legs; it shows "--" while no leg is ticked.
        TextView total = confirm.findViewById(R.id.r_tv_refundAmount_total);

        confirm.findViewById(R.id.chk_onward_trip).performClick();   // no leg ticked
        assertEquals("--", total.getText().toString());
        // The terms are checked before the legs: with the terms unticked and no leg ticked, the
        // terms message is still the one shown.
        confirm.findViewById(R.id.btn_confirmCancel).performClick();
        assertEquals(confirm.getString(R.string.agreeTandC), dismissAlert());
        ((CheckBox) confirm.findViewById(R.id.chk_Pay_AcceptTerms_Confirm)).setChecked(true);
        confirm.findViewById(R.id.btn_confirmCancel).performClick();
        // With the terms ticked and no leg ticked, the confirm is refused with the trip message.
        assertEquals(confirm.getString(R.string.validTrip), dismissAlert());

        confirm.findViewById(R.id.chk_return_trip).performClick();   // the return leg only
        // With only the return leg ticked, the total must equal that leg's amount, the part of
        // "amount ( percent% )" before the space.
        String returnRefund = text(confirm, R.id.r_tv_refundAmount).split(" ")[0];
        assertEquals(returnRefund, total.getText().toString());
        confirmWhole(confirm);
        String message = text(confirm, R.id.tv_Message);
        assertTrue(message, message.contains("Ticket Status : PNR " + pnrs[1] + " cancelled."));
        // The refund in the message is the return leg's amount alone.
        assertEquals(Double.parseDouble(returnRefund), refundIn(message), 0.01);
        assertEquals("Y", seatAvailable(refBack, "L7"));
        // The onward seat stays booked because its leg was not ticked.
        assertEquals("N", seatAvailable(refOut, "S15"));

        // the onward leg is still there, now found alone
        ConfirmCancelActivity again = find(form, out, "Ahmedabad", "Mumbai", pnrs[0]);
        // With one leg left, the return checkbox is hidden and the onward seats fill the
        // single-leg views.
        assertEquals(View.GONE, again.findViewById(R.id.chk_return_trip).getVisibility());
        assertEquals("S15", text(again, R.id.tv_seatNames));
    }

    @Test
    public void seatsTickedOnEachLegOfARoundTripAreCancelledAndEachLegKeepsTheRest() {
        LocalDate out = LocalDate.now().plusDays(4), back = out.plusDays(2);
        String refOut = bus102(out), refBack = bus201(back);
        String[] pnrs = bookRoundTrip(refOut, "S17,S18", refBack, "L8,L9");

        // S17 sits in the onward seat layout and L9 in the return one; confirmPartial looks for
        // each name in both layouts.
        String dialog = confirmPartial(find(openFromMenu(), out, "Ahmedabad", "Mumbai", pnrs[0]), "S17", "L9");

        assertTrue(dialog, dialog.contains("Seats S17 of PNR " + pnrs[0] + " are cancelled.")
                && dialog.contains("Seats L9 of PNR " + pnrs[1] + " are cancelled."));
        Matcher newPnr = Pattern.compile("New PNR No:(\\d+)").matcher(dialog);
        // Each leg that keeps a seat gets its own new PNR, so two matches must be found in the one
        // dialog.
        assertTrue(dialog, newPnr.find() && newPnr.find());
        assertEquals("Y", seatAvailable(refOut, "S17"));
        assertEquals("N", seatAvailable(refOut, "S18"));
        assertEquals("Y", seatAvailable(refBack, "L9"));
        assertEquals("N", seatAvailable(refBack, "L8"));
    }

    @Test
    public void withPartialCancellationOffARoundTripOfSeveralSeatsOffersNoPartialBox() {
        // The stub's flag list is replaced before the app is launched, because the splash screen
        // stores the flags it reads. This list has a 0 in one position where all the others are 1.
        app.stub.setAppFlags("1,1,1,1,1,1,1,1,1,1,1,1,0,1,1,1,1");
        LocalDate out = LocalDate.now().plusDays(5), back = out.plusDays(2);
        String[] pnrs = bookRoundTrip(bus102(out), "S19,S20", bus201(back), "L10");
        Activity home = app.launchToHome();   // the splash screen stores the service's flags
        // The menu is opened on the home just launched, which started after the flags were stored.
        CancellationActivity form = (CancellationActivity) app.openFromMenu(home, R.id.menu_cancel_ticket);

        ConfirmCancelActivity confirm = find(form, out, "Ahmedabad", "Mumbai", pnrs[0]);
        // The round trip has two seats on its onward leg, yet with these flags the partial-cancel
        // box is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.chk_Partial_Cancel).getVisibility());
    }

    // ------------------------------------------------------------------ bookings through the service

    /** Bus 102's reference on that day: Ahmedabad to Mumbai at 07:00. */
    private String bus102(LocalDate day) {
        return app.service.reference(AHMEDABAD, MUMBAI, day, BUS_102);
    }

    /** Bus 201's reference on that day: Mumbai to Ahmedabad at 22:00. */
    private String bus201(LocalDate day) {
        return app.service.reference(MUMBAI, AHMEDABAD, day, BUS_201);
    }

    /** Blocks, orders and pays one journey; returns its PNR. */
    private String bookOneLeg(String ref, String seats) {
        // order() returns the order to pay, and pay() returns the PNRs; the first entry is this
        // one leg's PNR.
        return app.service.pay(app.service.order(ref, seats, NAME, EMAIL, MOBILE))[0];
    }

    /** Blocks, orders (one order, two legs) and pays a round trip; returns the onward and return PNRs. */
    private String[] bookRoundTrip(String refOut, String seatsOut, String refBack, String seatsBack) {
        // Both legs' seats are blocked before the single order that names both references is
        // inserted.
        block(refOut, seatsOut);
        block(refBack, seatsBack);
        // The order is built with the app's multi-passenger builder and posted as Insert_Order.
        // Its long argument list holds the onward leg's values and then the return leg's, with
        // refOut and seatsOut in the first half and refBack and seatsBack in the second.
        String order = app.service.orderNo(new ApiClient().postSoapRequest("Insert_Order",
                new SoapRequests().buildMultiPassengerOrderRequest(0, "", 0, EMAIL, MOBILE, NAME,
                0, 0, MOBILE, "0",
                0, "", 0, "", 0, "", "", 0, "", 0, "", "", 0, "", "", 0, "", "", 0, 0, NAME, 0, "", "",
                refOut, "", 0, "", 0, 0, 0, "", "", seatsOut, seatsOut, 0, "", "", "", "", 0, "", 1, 0, 1, 0, 0, 0, 0,
                "0",
                0, "", 0, "", 0, "", "", 0, "", 0, "", "", 0, "", "", 0, "", "", 0, 0, NAME, 0, "", "",
                refBack, "", 0, "", 0, 0, 0, "", "", seatsBack, seatsBack, 0, "", "", "", "", 0, "", 1, 0, 1, 0, 0, 0, 0)));
        // Paying the one order returns both PNRs, which callers index as [0] for onward and [1]
        // for return.
        return app.service.pay(order);
    }

    private void block(String ref, String seats) {
        // The last argument is the seat count, taken from the comma-separated list: "S17,S18"
        // gives 2.
        app.service.block(ref, NAME, "0", seats, EMAIL, MOBILE, 0, 0, seats.split(",").length);
    }

    /** "Y" when the seat is free on that bus, as the seats screen is told. */
    private String seatAvailable(String ref, String seat) {
        return app.service.seat(ref, seat, "Available");
    }

    // ------------------------------------------------------------------ the app's screens

    /** Home screen, menu button, "Cancel Ticket". */
    private CancellationActivity openFromMenu() {
        return (CancellationActivity) app.openFromMenu(app.home(), R.id.menu_cancel_ticket);
    }

    /** Fills the search form and asks for the ticket; returns the confirm screen it opens. */
    private ConfirmCancelActivity find(CancellationActivity form, LocalDate day, String from, String to, String pnr) {
        // The e-mail is always EMAIL, the address every booking here was made with.
        fill(form, day, from, to, pnr, EMAIL);
        ((CheckBox) form.findViewById(R.id.chk_Pay_AcceptTerms_cancel)).setChecked(true);
        search(form);
        Activity next = app.follow();
        // The search must open ConfirmCancelActivity; if any other screen opens, or none, the test
        // fails and the message names what came instead.
        assertTrue(String.valueOf(next), next instanceof ConfirmCancelActivity);
        return (ConfirmCancelActivity) next;
    }

    private void fill(CancellationActivity form, LocalDate day, String from, String to, String pnr, String email) {
        pickDate(form, day);
        app.pickCity(form, R.id.actv_SourceCity_Cancel, from);
        app.pickCity(form, R.id.actv_DestiCity_Cancel, to);
        ((EditText) form.findViewById(R.id.et_Pay_PNR)).setText(pnr);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
    }

    /** The journey date through the form's own date picker. */
    private void pickDate(CancellationActivity form, LocalDate day) {
        // Clicking the date field shows the picker as a DialogFragment tagged with the
        // R.string.datePicker text. The app must settle before the lookup can find it.
        form.findViewById(R.id.et_journeyD).performClick();
        app.settle();
        DialogFragment picker = (DialogFragment) form.getFragmentManager().findFragmentByTag(form.getString(R.string.datePicker));
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so month 5 becomes
        // 4.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Only the positive button hands the chosen date back to the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    private void search(CancellationActivity form) {
        form.findViewById(R.id.btn_CancelDetails).performClick();
        // The assertions that follow a search read toasts, alerts or the next screen, so they must
        // wait for this settle.
        app.settle();
    }

    /** Terms ticked, "Confirm Cancellation", then "Yes" in the question. */
    private void confirmWhole(ConfirmCancelActivity confirm) {
        ((CheckBox) confirm.findViewById(R.id.chk_Pay_AcceptTerms_Confirm)).setChecked(true);
        // The button shows a question dialog, and its positive button is the "Yes". The settle
        // after that click lets the result message be written before callers read it.
        confirm.findViewById(R.id.btn_confirmCancel).performClick();
        latestDialogButton().performClick();
        app.settle();
    }

    /** Partial cancellation of the seats named; returns the text of the dialog that reports it. */
    private String confirmPartial(ConfirmCancelActivity confirm, String... seats) {
        // Ticking Partial Cancel lists one row per seat in each layout. The row's first child is
        // the CheckBox that carries the seat name.
        confirm.findViewById(R.id.chk_Partial_Cancel).performClick();
        for (String seat : seats) {
            boolean found = false;
            for (int layout : new int[]{R.id.llHorizontalul, R.id.llHorizontalul_r}) {   // onward and return seats
                LinearLayout rows = confirm.findViewById(layout);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    CheckBox box = (CheckBox) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
                    // Every matching row in both layouts is clicked; found only records that at
                    // least one was, and a name with no box fails the test.
                    if (box.getText().toString().equals(seat)) {
                        box.performClick();
                        found = true;
                    }
                }
            }
            assertTrue("no box for " + seat, found);
        }
        ((CheckBox) confirm.findViewById(R.id.chk_Pay_AcceptTerms_Confirm)).setChecked(true);
        confirm.findViewById(R.id.btn_confirmCancel).performClick();
        // The first settle lets the question dialog appear. After its positive button is clicked
        // and the app settles again, the latest dialog is the report, whose title text is
        // returned.
        app.settle();
        latestDialogButton().performClick();
        app.settle();
        return dialogTitle();
    }

    private static Button latestDialogButton() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The question and the report are custom Dialogs. If the latest one is an AlertDialog, an
        // alert was shown instead, and the lookup fails rather than clicking it.
        assertTrue("no question shown", d != null && d.isShowing() && !(d instanceof AlertDialog));
        return d.findViewById(R.id.btnPositive);
    }

    /** The percent in "amount ( percent% )". */
    private static double shownPercent(ConfirmCancelActivity confirm) {
        // Accepts a whole or decimal percent between "( " and "% )": "900 ( 90% )" gives 90 and
        // "412.5 ( 37.5% )" gives 37.5.
        Matcher m = Pattern.compile("\\( (\\d+(\\.\\d+)?)% \\)").matcher(text(confirm, R.id.tv_refundAmount));
        assertTrue(text(confirm, R.id.tv_refundAmount), m.find());
        return Double.parseDouble(m.group(1));
    }

    /** The policy of stubs/data, as the policy page states it: the share by hours left before departure. */
    private static int policyPercent(LocalDateTime departs) {
        // Whole minutes to departure divided by 60, so 47 hours 59 minutes gives 47.98 and falls
        // to the 75 step.
        double hours = Duration.between(LocalDateTime.now(), departs).toMinutes() / 60.0;
        // The steps are 48 hours or more 90, 24 or more 75, 12 or more 50, 4 or more 25, and
        // otherwise 0; a departure already past gives negative hours and 0.
        return hours >= 48 ? 90 : hours >= 24 ? 75 : hours >= 12 ? 50 : hours >= 4 ? 25 : 0;
    }

    private static double refundIn(String message) {
        // Takes the first "Rs " followed by digits and dots, so "Rs 900.5 will be refunded" gives
        // 900.5; without a match the test fails and shows the message.
        Matcher m = Pattern.compile("Rs ([0-9.]+)").matcher(message);
        assertTrue(message, m.find());
        return Double.parseDouble(m.group(1));
    }
}
