/*
 * Walks from home to the payment screen and on through Pay Now, the payment page and the ticket
 * page against the stub, checking what the screens show and which SOAP requests the app sent.
 * setUp puts a recording HTTP server between the app and the stub by repointing
 * ApiClient.serviceUrl. As a result, every request body lands in sent in arrival order, including
 * the bodies of the test's own service calls. count, last and values then search those bodies by
 * operation and element name. The walking helpers run in order: toPayment, then fillPassenger and
 * fillContact, then payNow or confirmPayNow, then finishPayment.
 */
package com.galnofen.chiragtravelsco.activity;

import static com.galnofen.chiragtravelsco.AppDriver.dialogTitle;
import static com.galnofen.chiragtravelsco.AppDriver.dialogYes;
import static com.galnofen.chiragtravelsco.AppDriver.loadedUrl;
import static com.galnofen.chiragtravelsco.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.ServiceCalls;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.BookingPreferences;
import com.galnofen.chiragtravelsco.booking.ReturnBookingPreferences;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Book and pay against stubs/: payment selection (passenger, coupons), seat block, order, the card
 * gateway's stand-in and the ticket screen, reached from home the way a user gets there.
 */
@RunWith(RobolectricTestRunner.class)
public class BookAndPayTest {

    /**
     * JUnit runs the rule around setUp and tearDown, so the driver is set up before setUp reads
     * its stub's address.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /** Every request the app sent, in order, recorded by a pass-through in front of stubs/. */
    private final List<String> sent = new ArrayList<>();
    /**
     * Bound to port 0 in setUp, so the system picks a free port; the app learns that port through
     * ApiClient.serviceUrl.
     */
    private HttpServer recorder;

    @Before
    public void setUp() throws Exception {
        // The stub's address, read once; every recorded request is forwarded here unchanged.
        final String target = app.stub.soapUrl();
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            // The body is read whole so it can be both recorded and forwarded.
            byte[] body = ex.getRequestBody().readAllBytes();
            // The handler runs on the server's thread while the test reads sent, hence the lock,
            // which count and values share.
            synchronized (sent) {
                sent.add(new String(body, StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Forwarded as an XML POST. Only the body is copied from the incoming request, not its
            // headers.
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body);
            }
            byte[] reply;
            try (InputStream in = c.getInputStream()) {
                reply = in.readAllBytes();
            }
            // The stub's status and reply are passed back unchanged, so the app sees the stub's
            // own answer.
            ex.sendResponseHeaders(c.getResponseCode(), reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        recorder.start();
        // From here on, the SOAP calls of both the app and the test go through the recorder.
        ApiClient.serviceUrl = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/Service.asmx";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        recorder.stop(0);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void oneWayBookingEndsUnpaidCancelledAndHome() throws Exception {
        // One way with seat S5 and contact details filled, so the default coupon applies: 300 less
        // 10% is 270, and 270 plus 5% is 283.5, shown as 284.0.
        Activity pay = filledPayment();
        // 300 base for Ahmedabad-Rajkot, 10% first-trip coupon by default, 5% tax rounded up
        assertEquals("284.0", text(pay, R.id.tv_Pay_Amount));

        Activity gateway = payNow(pay);
        String pgUrl = loadedUrl(gateway, R.id.wv_payment);
        // The greedy pattern keeps only what follows the last "OrderNo=", which is the order
        // number.
        String orderNo = pgUrl.replaceAll(".*OrderNo=", "");
        Activity ticket = finishPayment(gateway, pgUrl);
        // With the order left unpaid, the ticket screen shows the cancelerror dialog, and yes goes
        // home.
        assertEquals(ticket.getString(R.string.cancelerror), dialogTitle());
        dialogYes();
        assertEquals(SelectJourneyActivity.class.getName(), app.nextScreen());

        // The service still holds the order at the amount shown on the payment screen.
        assertTrue(app.service.page("/TicketPrint?OrderNo=" + orderNo)
                .contains("Order " + orderNo + " of Rs 284.0 is waiting for payment"));
        // Even unpaid, the session keeps the order number as its booking id, but the booking flag
        // stays false.
        SessionStore session = new SessionStore(ticket);
        assertEquals(orderNo, session.getBookingId());
        assertFalse(bookingStatus(ticket));
    }

    @Test
    public void roundTripOrdersBothLegsUnderOneOrder() throws Exception {
        // A round trip with S5 both ways; each leg has its own passenger container.
        Activity pay = toPayment(true, "S5");
        fillPassenger(pay, R.id.ll_passenger_detail, 0, "Demo Traveller", "40", 0);
        fillPassenger(pay, R.id.ll_passenger_detail_r, 0, "Demo Traveller", "40", 0);
        fillContact(pay, "9876543210", "demo@example.com");
        // Two legs at 284.0 each.
        assertEquals("568.0", text(pay, R.id.tv_Pay_Amount));
        payNow(pay);
        // the return leg's block carries the amount of the whole order; the order each leg's own
        assertEquals("[568.0]", values("BlockSeatV2", "PayableAmount").toString());
        assertEquals("[568.0]", values("Insert_Order", "OrderAmount").toString());
        // PNRAmount appears once per leg inside the single order request, 284.0 each, in request
        // order.
        assertEquals("[284.0, 284.0]", values("Insert_Order", "PNRAmount").toString());
        // Each leg's seat is sent as name and gender, with M coming from spinner position 0.
        assertEquals("[S5,M, S5,M]", values("Insert_Order", "SeatNames").toString());

        // Read straight from the service rather than the screens. Both legs share index 0, the
        // order number, and differ at index 1, the PNR.
        List<String[]> legs = myBookings("demo@example.com", "demo123");
        assertEquals(2, legs.size());
        assertEquals(legs.get(0)[0], legs.get(1)[0]);
        assertFalse(legs.get(0)[1].equals(legs.get(1)[1]));
        List<String> routes = new ArrayList<>();
        for (String[] leg : legs) {
            // Sub-route, seat list and status are joined so each leg can be matched as one string.
            routes.add(leg[2] + " " + leg[3] + " " + leg[4]);
        }
        assertTrue(routes.toString(), routes.contains("Ahmedabad To Rajkot S5 1") && routes.contains("Rajkot To Ahmedabad S5 1"));
    }

    @Test
    public void typedCouponChangesTheAmountAndGoesIntoTheOrder() throws Exception {
        Activity pay = filledPayment();
        // FLAT50 takes 50 off the 300 base: 250 plus 5% is 262.5, shown as 263.0. It replaces the
        // default 10% coupon.
        redeem(pay, "FLAT50");
        assertEquals("FLAT50 applied: Rs 50 off the base fare of every seat.", dialogTitle());
        assertEquals("263.0", text(pay, R.id.tv_Pay_Amount));
        assertEquals("50.0", text(pay, R.id.tv_discount_amount_rs));

        String pgUrl = loadedUrl(payNow(pay), R.id.wv_payment);
        // The order request carries the typed code.
        assertEquals("FLAT50", last("Insert_Order", "CouponCode"));
        assertTrue(app.service.page(pgUrl).contains("of Rs 263.0 is waiting for payment"));
    }

    @Test
    public void paidOrderIsConfirmedBookedAndShownAsTicket() throws Exception {
        Activity pay = filledPayment();
        Activity gateway = payNow(pay);
        String pgUrl = loadedUrl(gateway, R.id.wv_payment);
        String orderNo = pgUrl.replaceAll(".*OrderNo=", "");

        // The stub marks the next orders paid, so the ticket screen takes the confirmed path.
        app.stub.payNextOrders(true);
        Activity ticket = finishPayment(gateway, pgUrl);
        // A paid ticket opens no further screen, unlike the unpaid case, which offers to cancel.
        assertNull(app.peekNext());
        assertTrue(loadedUrl(ticket, R.id.web_ticket).contains("/TicketPrint?OrderNo=" + orderNo));
        // the booking is stored under the order's own number and the gateway's order id
        assertTrue(bookingStatus(ticket));
        assertEquals(orderNo, new SessionStore(ticket).getBookingId());
        // The saved order hash is the ORDER_ID extra the payment page screen was started with.
        assertEquals(gateway.getIntent().getStringExtra("ORDER_ID"), new SessionStore(ticket).getOrderHash());
        String ticketPage = app.service.page("/TicketPrint?OrderNo=" + orderNo);
        assertTrue(ticketPage.contains("Confirmed") && ticketPage.contains("S5"));
        // The seat is booked on the bus that the order referenced.
        assertTrue(app.service.seat(last("Insert_Order", "ReferenceNumber"), "S5", "StrMsg").equals("Booked"));
    }

    @Test
    public void aTicketPageThatFailsToLoadLeavesTheBookingUnconfirmed() throws Exception {
        Activity gateway = payNow(filledPayment());
        app.stub.payNextOrders(true);
        // Goes straight to the final URL without first finishing the gateway's own page, unlike
        // finishPayment.
        String end = ServiceCalls.finalUrl(loadedUrl(gateway, R.id.wv_payment));
        WebView pageView = gateway.findViewById(R.id.wv_payment);
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, end);
        Activity ticket = app.follow();
        WebView ticketView = ticket.findViewById(R.id.web_ticket);
        // An error for the ticket URL followed by a finish on about:blank. The app must then show
        // the no-connection message and leave the booking unconfirmed.
        shadowOf(ticketView).getWebViewClient().onReceivedError(ticketView, -2, "net::ERR_INTERNET_DISCONNECTED", end);
        shadowOf(ticketView).getWebViewClient().onPageFinished(ticketView, "about:blank");
        assertEquals(ticket.getString(R.string.nointernetconnection), dialogTitle());
        assertFalse(bookingStatus(ticket));
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void payNowRefusesWrongPhoneEmailAndUntickedTermsAndLinksTheTerms() {
        Activity pay = filledPayment();
        EditText phone = pay.findViewById(R.id.et_Pay_PhoneNo);
        EditText email = pay.findViewById(R.id.et_Pay_EmailID);
        // Nine digits is refused with validMobileNo on the field, even with the terms ticked.
        phone.setText("981111111");
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(true);
        pay.findViewById(R.id.btn_Pay_Paynow).performClick();
        assertEquals(pay.getString(R.string.validMobileNo), String.valueOf(phone.getError()));

        // An e-mail with no dot in its domain is refused. The phone is now ten digits, and settle
        // lets the coupon lookup it triggers finish.
        email.setText("asha@example");
        phone.setText("9811111111");
        app.settle();
        pay.findViewById(R.id.btn_Pay_Paynow).performClick();
        assertEquals(pay.getString(R.string.validEmail), String.valueOf(email.getError()));

        email.setText("asha@example.com");
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(false);
        pay.findViewById(R.id.btn_Pay_Paynow).performClick();
        app.settle();
        assertEquals(pay.getString(R.string.agreeTandC), ShadowToast.getTextOfLatestToast());
        assertFalse(sentAny("BlockSeatV2"));

        // The terms link opens the terms screen.
        pay.findViewById(R.id.btn_Pay_Terms).performClick();
        assertEquals(TermsConditionActivity.class.getName(), app.nextScreen());
    }

    @Test
    public void aSavedPhoneWithoutASavedNameLeavesTheScreenWorking() {
        // Saves contact details with an empty name but a phone before the payment screen opens.
        // The bare Activity only supplies SessionStore with a context.
        new SessionStore(Robolectric.buildActivity(Activity.class).get()).saveContactDetails(false, "", "9811111111", "asha@example.com");
        Activity pay = toPayment(false, "S5");
        // The missing name is reported as a toast, and the screen stays usable for the steps
        // below.
        assertEquals(pay.getString(R.string.PleaseEnterName), ShadowToast.getTextOfLatestToast());
        fillPassenger(pay, R.id.ll_passenger_detail, 0, "Asha Patel", "34", 0);
        fillContact(pay, "9811111111", "asha@example.com");
        assertEquals("284.0", text(pay, R.id.tv_Pay_Amount));
        pay.findViewById(R.id.btn_Pay_Cancel).performClick();
        assertEquals(pay.getString(R.string.canceltransaction), dialogTitle());
    }

    @Test
    public void unknownAndExpiredCouponsAreRefusedWithTheirMessage() {
        Activity pay = filledPayment();
        // A refused code drops the default coupon too: 300 plus 5% is 315.0, not 284.0.
        redeem(pay, "BOGUS");
        assertEquals("Coupon code BOGUS is not valid.", dialogTitle());
        assertEquals("315.0", text(pay, R.id.tv_Pay_Amount));
        // Closes the first coupon dialog before redeeming again.
        dialogYes();
        redeem(pay, "summer23");
        // The message shows the typed summer23 upper-cased.
        assertEquals("Coupon code SUMMER23 has expired.", dialogTitle());
        assertEquals("315.0", text(pay, R.id.tv_Pay_Amount));
    }

    @Test
    public void requestsCarryTheFaresAndGendersOfTheChosenSeats() {
        // Two seats on one bus, where S1 is kept for ladies.
        Activity pay = toPayment(false, "S1", "S5");
        // S1 is kept for ladies: the passenger's gender on this screen is what the block sends
        fillPassenger(pay, R.id.ll_passenger_detail, 0, "Asha Patel", "34", 1);
        fillPassenger(pay, R.id.ll_passenger_detail, 1, "Ravi Patel", "36", 0);
        fillContact(pay, "9811111111", "asha@example.com");
        payNow(pay);

        // Each seat is sent as seat, gender, base, tax and total, and the seats are joined by #.
        // 300 plus 15 tax is 315 per seat, 630 for both.
        assertEquals("S1,F,300.0,15.0,315.0#S5,M,300.0,15.0,315.0", last("ApplyDiscountCoupon", "SeatDetails"));
        assertEquals("630.0", last("ApplyDiscountCoupon", "OnwardTotalAmount"));
        assertEquals("S1,F|S5,M", last("BlockSeatV2", "SeatNames"));
        // Rounded per seat: each 270 plus 5% is 283.5, rounded up to 284, giving 568.0. Rounding
        // the pair's 540 plus 5% once would give 567.
        assertEquals("568.0", last("BlockSeatV2", "PayableAmount"));
        assertEquals("568.0", last("Insert_Order", "OrderAmount"));
        // The 60.0 discount is 10% of the 600 base, while OriginalAmount keeps the undiscounted
        // 630.0.
        assertEquals("60.0", last("Insert_Order", "OrderDiscount"));
        assertEquals("568.0", last("Insert_Order", "PNRAmount"));
        assertEquals("630.0", last("Insert_Order", "OriginalAmount"));
        assertEquals("S1,F|S5,M", last("Insert_Order", "SeatNames"));
    }

    @Test
    public void aSeatTakenMeanwhileFailsTheOneWayBlockWithItsMessage() {
        payForSeatTakenMeanwhile(false);
        assertEquals("the other customer's block and the app's", 2, count("BlockSeatV2"));
    }

    @Test
    public void aReturnSeatTakenMeanwhileFailsTheRoundTripAfterTheOnwardBlock() {
        // In a round trip the onward block succeeds first, so the failing return block is the
        // third one recorded.
        payForSeatTakenMeanwhile(true);
        assertEquals("the other customer's block and the app's two", 3, count("BlockSeatV2"));
    }

    @Test
    public void discardReturnTripAndCancelTransactionDoWhatTheirDialogsSay() {
        Activity pay = toPayment(true, "S5");
        // Discarding asks first. Yes finishes this screen and opens a one-way payment screen.
        pay.findViewById(R.id.btn_discardReturnTrip).performClick();
        assertEquals(pay.getString(R.string.discardreturntripdialog), dialogTitle());
        dialogYes();
        assertTrue(pay.isFinishing());
        Activity oneWay = app.follow();
        assertTrue(oneWay instanceof PaymentSelectionActivity);
        assertEquals(View.GONE, oneWay.findViewById(R.id.btn_discardReturnTrip).getVisibility());
        // No contact details are typed yet, so no default coupon applies: 315.0 with one passenger
        // row.
        assertEquals("315.0", text(oneWay, R.id.tv_Pay_Amount));
        assertEquals(1, ((ViewGroup) oneWay.findViewById(R.id.ll_passenger_detail)).getChildCount());

        oneWay.findViewById(R.id.btn_Pay_Cancel).performClick();
        assertEquals(oneWay.getString(R.string.canceltransaction), dialogTitle());
        dialogYes();
        // Cancel clears the task, goes home and leaves trip type 0 in the session.
        Intent home = app.nextIntent();
        assertEquals(SelectJourneyActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals(0, new SessionStore(oneWay).getTripType());
        assertTrue(oneWay.isFinishing());
    }

    @Test
    public void withPassengerDetailsOffOneNameIsAskedAndTheSeatScreensGenderIsSent() {
        // The stub serves app flags with one entry set to 0. Under these flags the screen shows
        // one name field instead of passenger rows.
        app.stub.setAppFlags("1,1,1,1,1,1,1,1,1,1,1,1,1,0,1,1,1");
        Activity pay = toPayment(false, "S1");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.et_Pay_PassengerName).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_passenger_detail).getVisibility());
        ((EditText) pay.findViewById(R.id.et_Pay_PassengerName)).setText("Asha Patel");
        fillContact(pay, "9811111111", "asha@example.com");
        payNow(pay);
        // With no gender picked on this screen, S1 goes as F, the gender taken from the seat
        // screen.
        assertEquals("S1,F", last("BlockSeatV2", "SeatNames"));
        assertEquals("Asha Patel", last("Insert_Order", "Name"));
    }

    // ---------------------------------------------------------------- walking the app

    /** Home -> Ahmedabad to Rajkot -> first bus -> seats -> points -> Continue (twice for a round trip); the payment screen. */
    private Activity toPayment(boolean roundTrip, String... seats) {
        // The same seat names are taken on both buses of a round trip. The return bus list is the
        // screen the onward seats open.
        Activity routes = app.search(app.launchToHome(), "Ahmedabad", "Rajkot", 3, roundTrip ? 5 : 0);
        app.takeSeats(app.pickBus(routes, 0), 1, 1, seats);
        if (roundTrip) {
            app.takeSeats(app.pickBus(app.follow(), 0), 1, 1, seats);
        }
        // The screen opened after the last seat choice is the payment screen.
        return app.follow();
    }

    /** One way, seat S5, Asha Patel's passenger and contact details filled in; the payment screen. */
    private Activity filledPayment() {
        Activity pay = toPayment(false, "S5");
        fillPassenger(pay, R.id.ll_passenger_detail, 0, "Asha Patel", "34", 0);
        fillContact(pay, "9811111111", "asha@patel-family.com");   // a hyphen in the domain is valid
        return pay;
    }

    /** Name, age and gender (spinner position: 0 M, 1 F) of passenger row i. */
    private void fillPassenger(Activity pay, int container, int i, String name, String age, int gender) {
        // Row i is child i of the container; inside a row, the name, the age and the gender
        // spinner are children 0, 1 and 2.
        LinearLayout row = (LinearLayout) ((ViewGroup) pay.findViewById(container)).getChildAt(i);
        ((EditText) row.getChildAt(0)).setText(name);
        ((EditText) row.getChildAt(1)).setText(age);
        ((Spinner) row.getChildAt(2)).setSelection(gender);
    }

    /** E-mail first, then the phone: its tenth digit asks for the default coupon. */
    private void fillContact(Activity pay, String phone, String email) {
        ((EditText) pay.findViewById(R.id.et_Pay_EmailID)).setText(email);
        ((EditText) pay.findViewById(R.id.et_Pay_PhoneNo)).setText(phone);
        // settle lets the coupon request started by the phone's tenth digit finish before any
        // amount is read.
        app.settle();
    }

    private void redeem(Activity pay, String code) {
        // Presses redeem, types the code and submits it; settle waits for the service's answer.
        pay.findViewById(R.id.btn_redeem).performClick();
        ((EditText) pay.findViewById(R.id.et_coupon_code)).setText(code);
        pay.findViewById(R.id.btn_redeem_code).performClick();
        app.settle();
    }

    /**
     * Another customer holds the passenger's seat (on the return bus for a round trip) between the
     * seat screen and Pay Now: the block fails with the service's message and no order is made.
     */
    private void payForSeatTakenMeanwhile(boolean roundTrip) {
        Activity pay = toPayment(roundTrip, "S5");
        fillPassenger(pay, R.id.ll_passenger_detail, 0, "Asha Patel", "34", 0);
        if (roundTrip) {
            fillPassenger(pay, R.id.ll_passenger_detail_r, 0, "Asha Patel", "34", 0);
        }
        fillContact(pay, "9811111111", "asha@example.com");
        // The bus the other customer's block must hit. It is the return bus in a round trip, so
        // the onward block still succeeds.
        String bus = roundTrip ? new ReturnBookingPreferences(pay).getReturnReferenceNumber()
                : new BookingPreferences(pay).getReferenceNumber();
        // Holds S5 as male for another customer directly through the service, before the app sends
        // its own block.
        app.service.block(bus, "Someone Else", "0", "S5,M", "else@example.com", "9822222222", 102, 315.0, 1);

        confirmPayNow(pay);
        assertEquals("Seat S5 is held by another customer; please choose another seat.", dialogTitle());
        // A failed block is followed by no order request and no new screen.
        assertFalse(sentAny("Insert_Order"));
        assertNull(app.peekNext());
    }

    /** Ticks the terms, presses Pay Now and accepts the summary; returns the payment page screen. */
    private Activity payNow(Activity pay) {
        confirmPayNow(pay);
        return app.follow();
    }

    private void confirmPayNow(Activity pay) {
        ((CheckBox) pay.findViewById(R.id.chk_Pay_AcceptTerms)).setChecked(true);
        // settle lets the checks and requests finish; the positive answer then accepts the summary
        // dialog.
        pay.findViewById(R.id.btn_Pay_Paynow).performClick();
        app.settle();
        app.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The gateway page ends where the stub sends it; the app's own page clients take it from there. */
    private Activity finishPayment(Activity gateway, String pgUrl) throws Exception {
        String end = ServiceCalls.finalUrl(pgUrl);
        WebView pageView = gateway.findViewById(R.id.wv_payment);
        // Finishing the gateway page itself must open nothing; only the final URL leads on.
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, pgUrl);
        assertNull(app.peekNext());
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, end);
        Activity ticket = app.follow();
        // The ticket screen loads that same final URL.
        assertEquals(end, loadedUrl(ticket, R.id.web_ticket));
        WebView ticketView = ticket.findViewById(R.id.web_ticket);
        // The ticket page's own finish is what the checks made after finishPayment depend on.
        shadowOf(ticketView).getWebViewClient().onPageFinished(ticketView, end);
        return ticket;
    }

    // ---------------------------------------------------------------- reading the outcome

    private static boolean bookingStatus(Activity a) {
        // The flag the ticket screen stores; it reads as false when never written.
        return PreferenceManager.getDefaultSharedPreferences(a).getBoolean("SESSION_BOOKING_STATUS", false);
    }

    private boolean sentAny(String operation) {
        return count(operation) > 0;
    }

    private int count(String operation) {
        int n = 0;
        synchronized (sent) {
            for (String s : sent) {
                // Matches the operation tag after a namespace-prefix colon. Each request counts
                // once, however often the tag appears in it.
                if (s.contains(":" + operation + ">")) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Text of the first element with this local name in the last request of that operation. */
    private String last(String operation, String element) {
        List<String> found = values(operation, element);
        // null when the operation was never sent or its last request lacks the element.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Texts of every element with this local name in the last request of that operation. */
    private List<String> values(String operation, String element) {
        List<String> found = new ArrayList<>();
        synchronized (sent) {
            for (String s : sent) {
                if (s.contains(":" + operation + ">")) {
                    // Cleared for every matching request, so only the values of the last one
                    // remain.
                    found.clear();
                    // An optional prefix is allowed, and [^<]* takes only the text up to the next
                    // tag, so an empty element yields an empty string.
                    Matcher m = Pattern.compile("<(?:\\w+:)?" + element + ">([^<]*)<").matcher(s);
                    while (m.find()) {
                        found.add(m.group(1));
                    }
                }
            }
        }
        return found;
    }

    /** The stub's rows of the customer's bookings: order, PNR, sub-route, seats, status. */
    private static List<String[]> myBookings(String email, String password) {
        // Calls the service directly through ApiClient, so this request also passes through the
        // recorder.
        String reply = new ApiClient().postSoapRequest("Fetch_MyBookings", new SoapRequests().buildMyBookingsRequest(0, email, password));
        List<String[]> rows = new ArrayList<>();
        // The match is non-greedy, so each MyBookings block becomes one row.
        Matcher m = Pattern.compile("<MyBookings>(.*?)</MyBookings>").matcher(reply);
        while (m.find()) {
            String row = m.group(1);
            String[] r = new String[5];
            String[] names = {"OrderNo", "PNRNo", "SubRoute", "SeatList", "Status"};
            for (int i = 0; i < names.length; i++) {
                Matcher f = Pattern.compile("<" + names[i] + ">([^<]*)<").matcher(row);
                // A missing field is left as an empty string.
                r[i] = f.find() ? f.group(1) : "";
            }
            rows.add(r);
        }
        return rows;
    }
}
