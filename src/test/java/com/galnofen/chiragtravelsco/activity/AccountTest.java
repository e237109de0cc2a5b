package com.galnofen.chiragtravelsco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The customer's account against stubs/: register and verify, log in, forgotten password, my
 * bookings with journey detail and bus tracking. Codes and passwords are read from the stub's
 * outbox; the bookings listed are made through the service with the app's own SoapRequests
 * builders (the booking screens are tested elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // stubs/data: the one registered, verified customer; bus 102 leaves Ahmedabad (1) daily at 07:00 for Mumbai (4)
    private static final String EMAIL = "demo@example.com", MOBILE = "9876543210", PASSWORD = "demo123";
    private static final int AHMEDABAD = 1, MUMBAI = 4, BUS_102 = 102;

    private AppDriver app;
    private final SoapRequests soap = new SoapRequests();
    private final ApiClient api = new ApiClient();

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
    public void signUpThenTheCodeSentVerifiesAndOpensLogin() {
        RegistrationActivity form = openSignUp();
        fillRegistration(form, "Ravi Shah", "9123456780", "ravi@example.com", "secret1", "secret1");
        form.findViewById(R.id.btn_Registration).performClick();
        settle();

        VerificationActivity verify = (VerificationActivity) follow();
        assertEquals("+91 91234 56780", text(verify, R.id.tv_mob_num));
        submitCode(verify, lastCode());
        okOnAlert();

        assertEquals(LoginActivity.class.getName(), app.nextIntent().getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void loginFromTheHomeMenuStoresTheCustomerAndShowsTheAccountEntry() {
        Activity home = homeScreen();
        assertEquals(View.GONE, home.findViewById(R.id.accountView).getVisibility());
        // "My Bookings" asks for a login first
        LoginActivity login = (LoginActivity) menu(home, R.id.menu_my_bookings);

        logIn(login, EMAIL, PASSWORD);

        Activity back = follow();
        assertTrue(String.valueOf(back), back instanceof SelectJourneyActivity);
        assertEquals(View.VISIBLE, back.findViewById(R.id.accountView).getVisibility());
        // "My Bookings" in the menu no longer asks for a login
        assertTrue(menu(back, R.id.menu_my_bookings) instanceof MyBookingActivity);
    }

    @Test
    public void forgottenPasswordIsSentWhenEmailAndMobileMatch() {
        Activity_ForgotPassword forgot = openForgotPassword();
        askForPassword(forgot, EMAIL, MOBILE);

        assertEquals("Your password has been sent to your registered mobile number and e-mail ID.", okOnAlert());
        assertTrue(lastMail(), lastMail().startsWith("To " + MOBILE + " / " + EMAIL) && lastMail().endsWith("password is " + PASSWORD));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void myBookingsListsTheOrderWithItsJourneyAndTracksTheBus() {
        LocalDate day = LocalDate.now().plusDays(3);
        String order = bookAndOrder(day, "S5,S6");
        assertTrue(app.stub.markPaid(order));
        String pnr = pnrIn(lastMail());
        Activity home = loggedInHome();

        home.findViewById(R.id.accountView).performClick();
        MyBookingActivity bookings = (MyBookingActivity) follow();
        ListView list = bookings.findViewById(R.id.lv_myBookings);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llButtonContainer).getVisibility());
        assertEquals("PNR No: " + pnr, text(row, R.id.tvPNRNO));
        assertEquals("Journey Date: " + day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(row, R.id.tvDate));
        assertEquals("Sub Route: Ahmedabad To Mumbai", text(row, R.id.tvSubRoute));

        row.findViewById(R.id.btnMoreDetail).performClick();
        settle();
        TextView detail = row.findViewById(R.id.tvMoreDetail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(detail.getText().toString(), detail.getText().toString().startsWith("PNR " + pnr + " | Ahmedabad To Mumbai")
                && detail.getText().toString().contains("Seats S5,S6") && detail.getText().toString().contains("Confirmed"));

        row.findViewById(R.id.btnTrackBuses).performClick();
        TrackMyBusActivity track = (TrackMyBusActivity) follow();
        WebView page = track.findViewById(R.id.wvTrackMyBus);
        assertEquals(app.stub.baseUrl() + "/BusLocation?PNR=" + pnr, shadowOf(page).getLastLoadedUrl());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no message over the page", shown == null || !shown.isShowing());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void registrationRefusesShortOrDifferingPasswordsAndAKnownCustomer() {
        RegistrationActivity form = openSignUp();
        fillRegistration(form, "Ravi Shah", "9123456780", "ravi@example.com", "abc12", "abc12");
        form.findViewById(R.id.btn_Registration).performClick();
        assertEquals(form.getString(R.string.sixCharPwd), okOnAlert());

        fillRegistration(form, "Ravi Shah", "9123456780", "ravi@example.com", "secret1", "secret2");
        form.findViewById(R.id.btn_Registration).performClick();
        assertEquals(form.getString(R.string.validConfirmPwd), okOnAlert());

        fillRegistration(form, "Demo Again", "9123456780", EMAIL, "secret1", "secret1");
        form.findViewById(R.id.btn_Registration).performClick();
        settle();
        assertEquals("The e-mail ID " + EMAIL + " is already registered.", okOnAlert());

        assertNull(app.nextIntent());
        assertTrue(app.stub.outbox().isEmpty());
    }

    @Test
    public void aWrongCodeIsRefusedAndResendSendsANewOneThatVerifies() {
        VerificationActivity verify = registered("9123456780", "ravi@example.com");
        String first = lastCode();

        submitCode(verify, first.equals("111111") ? "222222" : "111111");
        assertEquals("The verification code is not correct.", okOnAlert());
        assertNull(app.nextIntent());

        verify.findViewById(R.id.tv_click).performClick();
        ((EditText) verify.findViewById(R.id.et_captcha)).setText(text(verify, R.id.tv_captcha));
        verify.findViewById(R.id.btn_Resend).performClick();
        settle();
        List<String> mails = app.stub.outbox();
        assertEquals(2, mails.size());
        assertTrue(mails.get(1), mails.get(1).startsWith("To 9123456780 / ravi@example.com"));

        submitCode(verify, lastCode());
        assertEquals("Your account is verified. Please login.", okOnAlert());
        assertEquals(LoginActivity.class.getName(), app.nextIntent().getComponent().getClassName());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnUnknownCustomer() {
        LoginActivity login = start(LoginActivity.class);

        logIn(login, EMAIL, "wrong-password");
        assertEquals("The e-mail ID or password is wrong.", okOnAlert());
        logIn(login, "nobody@example.com", PASSWORD);
        assertEquals("The e-mail ID or password is wrong.", okOnAlert());

        assertNull(app.nextIntent());
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.accountView).getVisibility());
    }

    @Test
    public void forgottenPasswordIsNotSentWhenTheMobileOrEmailIsNotTheCustomers() {
        Activity_ForgotPassword forgot = openForgotPassword();

        askForPassword(forgot, EMAIL, "9000000000");
        assertEquals("No account has this e-mail ID and mobile number.", okOnAlert());
        askForPassword(forgot, "nobody@example.com", MOBILE);
        assertEquals("No account has this e-mail ID and mobile number.", okOnAlert());

        assertTrue(app.stub.outbox().isEmpty());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void anUnpaidBookingShowsNoDetailOrTrackingAndHasNoBusToTrack() {
        LocalDate day = LocalDate.now().plusDays(3);
        String unpaid = bookAndOrder(day, "S7");
        Activity home = loggedInHome();
        home.findViewById(R.id.accountView).performClick();
        MyBookingActivity bookings = (MyBookingActivity) follow();

        View row = row(bookings.findViewById(R.id.lv_myBookings), 0);
        assertEquals(View.GONE, row.findViewById(R.id.llButtonContainer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llMoreDetail).getVisibility());

        // the same booking asked for by the tracking screen: its message, and OK closes the screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackMyBusActivity.class);
        intent.putExtra("orderNo", Integer.parseInt(unpaid));
        intent.putExtra("pnrNo", Integer.parseInt(text(row, R.id.tvPNRNO).replace("PNR No: ", "")));
        TrackMyBusActivity track = start(TrackMyBusActivity.class, intent);
        assertEquals("This booking is not paid.", okOnAlert());
        assertNull(shadowOf((WebView) track.findViewById(R.id.wvTrackMyBus)).getLastLoadedUrl());
        assertTrue(track.isFinishing());
    }

    // ------------------------------------------------------------------ waiting

    /**
     * Settles until no "please wait" dialog is left: each of these screens shows one while its
     * request runs, so this also waits out a worker thread that is slow to pick the task up.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 15000;
        app.settle();
        while (waiting() && System.currentTimeMillis() < end) {
            app.settle();
        }
    }

    private static boolean waiting() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = app.start(cls, intent);
        settle();
        return a;
    }

    private <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private Activity follow() {
        Activity a = app.follow();
        settle();
        return a;
    }

    // ------------------------------------------------------------------ screens

    private Activity homeScreen() {
        Activity home = start(SelectJourneyActivity.class);
        while (app.nextIntent() != null) {
            // nothing the home screen opened by itself is followed
        }
        return home;
    }

    /** Menu button of a screen, then one of its items; returns the screen it opens. */
    private Activity menu(Activity screen, int item) {
        screen.findViewById(R.id.ib_menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return follow();
    }

    /** Home screen, menu "Login / Register", then "Sign up". */
    private RegistrationActivity openSignUp() {
        LoginActivity login = (LoginActivity) menu(homeScreen(), R.id.menu_login);
        login.findViewById(R.id.txt_sign).performClick();
        return (RegistrationActivity) follow();
    }

    /** Home screen, menu "Login / Register", then "Forgot password". */
    private Activity_ForgotPassword openForgotPassword() {
        LoginActivity login = (LoginActivity) menu(homeScreen(), R.id.menu_login);
        login.findViewById(R.id.txt_forgetpassword).performClick();
        return (Activity_ForgotPassword) follow();
    }

    private void fillRegistration(RegistrationActivity form, String name, String phone, String email, String password, String again) {
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.rg_et_password)).setText(password);
        ((EditText) form.findViewById(R.id.rg_et_confirmpassword)).setText(again);
    }

    /** A new customer through the sign-up form; returns the verification screen it opens. */
    private VerificationActivity registered(String phone, String email) {
        RegistrationActivity form = openSignUp();
        fillRegistration(form, "Ravi Shah", phone, email, "secret1", "secret1");
        form.findViewById(R.id.btn_Registration).performClick();
        settle();
        return (VerificationActivity) follow();
    }

    private void submitCode(VerificationActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.et_VarificationCode)).setText(code);
        verify.findViewById(R.id.btn_Submit).performClick();
        settle();
    }

    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail_login)).setText(email);
        ((EditText) login.findViewById(R.id.rg_login_password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        settle();
    }

    /** The demo customer logged in through the login screen; returns the home screen it goes to. */
    private Activity loggedInHome() {
        logIn(start(LoginActivity.class), EMAIL, PASSWORD);
        Activity home = follow();
        assertTrue(String.valueOf(home), home instanceof SelectJourneyActivity);
        while (app.nextIntent() != null) {
            // nothing the home screen opened by itself is followed
        }
        return home;
    }

    private void askForPassword(Activity_ForgotPassword forgot, String email, String mobile) {
        ((EditText) forgot.findViewById(R.id.et_EmailAddress)).setText(email);
        ((EditText) forgot.findViewById(R.id.et_MobileNo)).setText(mobile);
        forgot.findViewById(R.id.btn_submit).performClick();
        settle();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        assertNotNull("no bookings listed", adapter);
        return adapter.getView(position, null, list);
    }

    /** The message of the alert on screen, then its OK. */
    private String okOnAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert; toast: " + ShadowToast.getTextOfLatestToast(), d);
        assertTrue("the alert is gone", d.isShowing());
        String message = String.valueOf(shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ the service's outbox and orders

    private String lastMail() {
        List<String> mails = app.stub.outbox();
        assertFalse("nothing was sent", mails.isEmpty());
        return mails.get(mails.size() - 1);
    }

    private String lastCode() {
        Matcher m = Pattern.compile("verification code is (\\d+)").matcher(lastMail());
        assertTrue(lastMail(), m.find());
        return m.group(1);
    }

    private static String pnrIn(String mail) {
        Matcher m = Pattern.compile("PNR (\\d+)").matcher(mail);
        assertTrue(mail, m.find());
        return m.group(1);
    }

    /** Blocks the seats on bus 102 and orders them for the demo customer; returns the order number (unpaid). */
    private String bookAndOrder(LocalDate day, String seats) {
        String ref = null;
        NodeList routes = rows(api.postSoapRequest("GetAvailableRoutes_STax",
                soap.buildAvailableRoutesRequest(0, AHMEDABAD, MUMBAI, day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))), "AvailableRoutes");
        for (int i = 0; i < routes.getLength(); i++) {
            if (value(routes.item(i), "RouteTimeID").equals(String.valueOf(BUS_102))) {
                ref = value(routes.item(i), "ReferenceNumber");
            }
        }
        assertNotNull("bus 102 does not run on " + day, ref);
        int n = seats.split(",").length;
        NodeList blocked = rows(api.postSoapRequest("BlockSeatV2", soap.buildBlockSeatRequest(0, ref, "Demo Traveller", "0", seats,
                EMAIL, MOBILE, 0, 0, n)), "ITSBlockSeatV2");
        assertFalse("0".equals(value(blocked.item(0), "BlockID")));
        String order = value(rows(api.postSoapRequest("Insert_Order", soap.buildInsertOrderRequest(0, "", 0, EMAIL, MOBILE, "Demo Traveller",
                0, 0, MOBILE, "0",
                0, "", 0, "", 0, "", "", 0, "", 0, "", "", 0, "", "", 0, "", "", 0, 0, "Demo Traveller", 0, "", "",
                ref, "", 0, "", 0, 0, 0, "", "", seats, seats, 0, "", "", "", "", 0, "", n, 0, n, 0, 0, 0, 0)), "Insert_Order").item(0), "OrderNo");
        assertFalse(order.equals("0"));
        return order;
    }

    private NodeList rows(String reply, String tag) {
        return api.parseXml(reply).getElementsByTagName(tag);
    }

    private static String value(org.w3c.dom.Node row, String child) {
        return ((Element) row).getElementsByTagName(child).item(0).getTextContent();
    }
}
