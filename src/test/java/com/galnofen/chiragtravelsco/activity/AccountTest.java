/*
 * Drives the customer-account screens through the AppDriver rule. Each test opens a screen from
 * home or starts it directly, types into its fields and presses a button. It then calls
 * app.settle() so the service reply is handled, and reads the alert, the next started screen or
 * the service's mail. Verification codes and sent passwords are taken from the service's last
 * mail, never from the screen. The bookings shown under My Bookings are created through
 * bookAndOrder and app.service.pay, so only the account screens themselves are walked.
 */
package com.galnofen.chiragtravelsco.activity;

import static com.galnofen.chiragtravelsco.AppDriver.dmy;
import static com.galnofen.chiragtravelsco.AppDriver.loadedUrl;
import static com.galnofen.chiragtravelsco.AppDriver.row;
import static com.galnofen.chiragtravelsco.AppDriver.text;
import static com.galnofen.chiragtravelsco.ServiceCalls.AHMEDABAD;
import static com.galnofen.chiragtravelsco.ServiceCalls.BUS_102;
import static com.galnofen.chiragtravelsco.ServiceCalls.MUMBAI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.AppDriver;
import com.galnofen.chiragtravelsco.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.util.ArrayList;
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

    // stubs/data: the one registered, verified customer
    private static final String EMAIL = "demo@example.com", MOBILE = "9876543210", PASSWORD = "demo123";

    /**
     * A JUnit rule held in an instance field, so each test gets its own driver. The helpers below
     * use its stub and service fields for mail and orders.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    // ------------------------------------------------------------------ the jobs

    @Test
    public void signUpThenTheCodeSentVerifiesAndOpensLogin() {
        // A fresh number and e-mail, so the registration is not refused the way a known customer's
        // would be.
        VerificationActivity verify = registered("9123456780", "ravi@example.com");
        // The verification screen repeats the number typed on the form, with the +91 prefix and
        // split into two groups of five digits.
        assertEquals("+91 91234 56780", text(verify, R.id.tv_mob_num));
        // The code comes from the mail the registration sent. The settle call inside submitCode
        // lets the verify reply arrive before the alert is read.
        submitCode(verify, lastCode());
        app.okOnAlert();

        // Accepting the alert opens login and finishes the verification screen, so Back does not
        // return to it.
        assertEquals(LoginActivity.class.getName(), app.nextScreen());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void loginFromTheHomeMenuStoresTheCustomerAndShowsTheAccountEntry() {
        // Before any login, the account entry on the home screen is hidden.
        Activity home = app.home();
        assertEquals(View.GONE, home.findViewById(R.id.accountView).getVisibility());
        // "My Bookings" asks for a login first
        LoginActivity login = (LoginActivity) app.openFromMenu(home, R.id.menu_my_bookings);

        logIn(login, EMAIL, PASSWORD);

        // A successful login returns to the home screen with the account entry shown, which is how
        // a stored customer is observed here.
        Activity back = app.follow();
        assertTrue(String.valueOf(back), back instanceof SelectJourneyActivity);
        assertEquals(View.VISIBLE, back.findViewById(R.id.accountView).getVisibility());
        // "My Bookings" in the menu no longer asks for a login
        assertTrue(app.openFromMenu(back, R.id.menu_my_bookings) instanceof MyBookingActivity);
    }

    @Test
    public void forgottenPasswordIsSentWhenEmailAndMobileMatch() {
        Activity_ForgotPassword forgot = openForgotPassword();
        askForPassword(forgot, EMAIL, MOBILE);

        assertEquals("Your password has been sent to your registered mobile number and e-mail ID.", app.okOnAlert());
        String mail = app.service.lastMail();
        assertTrue(mail, mail.startsWith("To " + MOBILE + " / " + EMAIL) && mail.endsWith("password is " + PASSWORD));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void myBookingsListsTheOrderWithItsJourneyAndTracksTheBus() {
        // Three days ahead, so the journey is in the future both when it is ordered and when it is
        // listed.
        LocalDate day = LocalDate.now().plusDays(3);
        // Element 0 of what pay returns is the PNR that the row must show.
        String pnr = app.service.pay(bookAndOrder(day, "S5,S6"))[0];

        ListView list = myBookings().findViewById(R.id.lv_myBookings);
        // The order made above is the only row, so row 0 is that order.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        // A paid booking shows the detail and tracking buttons; the unpaid test below expects both
        // areas gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.llButtonContainer).getVisibility());
        assertEquals("PNR No: " + pnr, text(row, R.id.tvPNRNO));
        assertEquals("Journey Date: " + dmy(day), text(row, R.id.tvDate));
        assertEquals("Sub Route: Ahmedabad To Mumbai", text(row, R.id.tvSubRoute));

        // The settle call lets the click's work finish before the detail text is read.
        row.findViewById(R.id.btnMoreDetail).performClick();
        app.settle();
        TextView detail = row.findViewById(R.id.tvMoreDetail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(detail.getText().toString(), detail.getText().toString().startsWith("PNR " + pnr + " | Ahmedabad To Mumbai")
                && detail.getText().toString().contains("Seats S5,S6") && detail.getText().toString().contains("Confirmed"));

        row.findViewById(R.id.btnTrackBuses).performClick();
        TrackMyBusActivity track = (TrackMyBusActivity) app.follow();
        // Tracking loads the service's BusLocation page keyed by the PNR, not by the order number.
        assertEquals(app.stub.baseUrl() + "/BusLocation?PNR=" + pnr, loadedUrl(track, R.id.wvTrackMyBus));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no alert was ever built or the latest one is already closed; a showing alert
        // would mean the screen reported a problem.
        assertTrue("no message over the page", shown == null || !shown.isShowing());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void registrationRefusesShortOrDifferingPasswordsAndAKnownCustomer() {
        RegistrationActivity form = openSignUp();
        // abc12 has five characters, one short of the six the form needs. This refusal and the
        // mismatch below happen before any request, so no settle is needed.
        fillRegistration(form, "Ravi Shah", "9123456780", "ravi@example.com", "abc12", "abc12");
        form.findViewById(R.id.btn_Registration).performClick();
        assertEquals(form.getString(R.string.sixCharPwd), app.okOnAlert());

        fillRegistration(form, "Ravi Shah", "9123456780", "ravi@example.com", "secret1", "secret2");
        form.findViewById(R.id.btn_Registration).performClick();
        assertEquals(form.getString(R.string.validConfirmPwd), app.okOnAlert());

        // A valid password pair but the demo customer's e-mail. Only this case reaches the
        // service, hence the settle call.
        fillRegistration(form, "Demo Again", "9123456780", EMAIL, "secret1", "secret1");
        form.findViewById(R.id.btn_Registration).performClick();
        app.settle();
        assertEquals("The e-mail ID " + EMAIL + " is already registered.", app.okOnAlert());

        // None of the three attempts opened a screen or sent a code.
        assertNull(app.nextIntent());
        assertTrue(app.stub.outbox().isEmpty());
    }

    @Test
    public void aWrongCodeIsRefusedAndResendSendsANewOneThatVerifies() {
        VerificationActivity verify = registered("9123456780", "ravi@example.com");
        String first = lastCode();

        // Picks a code that always differs from the one sent: 222222 if the real code is 111111,
        // otherwise 111111.
        submitCode(verify, first.equals("111111") ? "222222" : "111111");
        assertEquals("The verification code is not correct.", app.okOnAlert());
        assertNull(app.nextIntent());

        // Resend needs the captcha answer, which the test copies from the text the screen shows
        // after tv_click is pressed.
        verify.findViewById(R.id.tv_click).performClick();
        ((EditText) verify.findViewById(R.id.et_captcha)).setText(text(verify, R.id.tv_captcha));
        verify.findViewById(R.id.btn_Resend).performClick();
        app.settle();
        List<String> mails = app.stub.outbox();
        // One mail comes from registration and one from Resend; index 1 is the resent one.
        assertEquals(2, mails.size());
        assertTrue(mails.get(1), mails.get(1).startsWith("To 9123456780 / ravi@example.com"));

        // lastCode now reads the resent mail, so this checks that the newest code is the one
        // accepted.
        submitCode(verify, lastCode());
        assertEquals("Your account is verified. Please login.", app.okOnAlert());
        assertEquals(LoginActivity.class.getName(), app.nextScreen());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnUnknownCustomer() {
        // Started directly rather than from the menu, since only the refusals matter here.
        LoginActivity login = app.start(LoginActivity.class);

        logIn(login, EMAIL, "wrong-password");
        // A wrong password and an unknown e-mail give the same text, so the screen does not tell
        // which part was wrong.
        assertEquals("The e-mail ID or password is wrong.", app.okOnAlert());
        logIn(login, "nobody@example.com", PASSWORD);
        assertEquals("The e-mail ID or password is wrong.", app.okOnAlert());

        assertNull(app.nextIntent());
        // The screen stays open and the account entry stays hidden, so no customer was stored.
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.accountView).getVisibility());
    }

    @Test
    public void forgottenPasswordIsNotSentWhenTheMobileOrEmailIsNotTheCustomers() {
        Activity_ForgotPassword forgot = openForgotPassword();

        // The right e-mail with a mobile number that is not the customer's; the reverse follows.
        askForPassword(forgot, EMAIL, "9000000000");
        assertEquals("No account has this e-mail ID and mobile number.", app.okOnAlert());
        askForPassword(forgot, "nobody@example.com", MOBILE);
        assertEquals("No account has this e-mail ID and mobile number.", app.okOnAlert());

        // Neither mismatch sends any mail.
        assertTrue(app.stub.outbox().isEmpty());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void aScreenRotatedWhileThePasswordIsAskedForLeavesNoDialogBehind() {
        // Built here rather than through the driver, so the test holds the controller and can
        // recreate the activity.
        ActivityController<Activity_ForgotPassword> screen = Robolectric.buildActivity(Activity_ForgotPassword.class).setup();
        List<Runnable> request = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(request::add);   // held until the screen is recreated
        ((EditText) screen.get().findViewById(R.id.et_EmailAddress)).setText(EMAIL);
        ((EditText) screen.get().findViewById(R.id.et_MobileNo)).setText(MOBILE);
        screen.get().findViewById(R.id.btn_submit).performClick();
        // The progress dialog the click shows while the request waits in the list.
        Dialog progress = ShadowDialog.getLatestDialog();

        screen.recreate();
        // Recreating the activity closes its progress dialog.
        assertFalse(progress.isShowing());
        // Runs the held request only now, so its reply arrives after the screen was recreated.
        request.get(0).run();
        app.settle();
        // The latest dialog is still the old one, so the late reply showed no new dialog. The mail
        // checked below shows the request itself still completed.
        assertSame("a dialog shown on the old screen", progress, ShadowDialog.getLatestDialog());
        assertTrue(app.service.lastMail().endsWith("password is " + PASSWORD));
    }

    @Test
    public void anUnpaidBookingShowsNoDetailOrTrackingAndHasNoBusToTrack() {
        LocalDate day = LocalDate.now().plusDays(3);
        // Ordered but never paid, so the row must hide both the button area and the detail area.
        String unpaid = bookAndOrder(day, "S7");
        View row = row(myBookings().findViewById(R.id.lv_myBookings), 0);
        assertEquals(View.GONE, row.findViewById(R.id.llButtonContainer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llMoreDetail).getVisibility());

        // the same booking asked for by the tracking screen: its message, and OK closes the screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackMyBusActivity.class);
        // The tracking screen takes both numbers as int extras, so the texts are parsed; the PNR
        // is cut from the row's "PNR No: " label.
        intent.putExtra("orderNo", Integer.parseInt(unpaid));
        intent.putExtra("pnrNo", Integer.parseInt(text(row, R.id.tvPNRNO).replace("PNR No: ", "")));
        TrackMyBusActivity track = app.start(TrackMyBusActivity.class, intent);
        // Opened directly for an unpaid booking, the screen shows this message, loads no page and
        // finishes after OK.
        assertEquals("This booking is not paid.", app.okOnAlert());
        assertNull(loadedUrl(track, R.id.wvTrackMyBus));
        assertTrue(track.isFinishing());
    }

    // ------------------------------------------------------------------ screens

    /** Home screen, menu "Login / Register", then "Sign up". */
    private RegistrationActivity openSignUp() {
        LoginActivity login = (LoginActivity) app.openFromMenu(app.home(), R.id.menu_login);
        login.findViewById(R.id.txt_sign).performClick();
        return (RegistrationActivity) app.follow();
    }

    /** Home screen, menu "Login / Register", then "Forgot password". */
    private Activity_ForgotPassword openForgotPassword() {
        LoginActivity login = (LoginActivity) app.openFromMenu(app.home(), R.id.menu_login);
        login.findViewById(R.id.txt_forgetpassword).performClick();
        return (Activity_ForgotPassword) app.follow();
    }

    /**
     * Sets every field and replaces earlier values, so one form can be refilled between attempts.
     */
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
        // Registration waits on the service, so settle runs before the verification screen is
        // taken.
        app.settle();
        return (VerificationActivity) app.follow();
    }

    private void submitCode(VerificationActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.et_VarificationCode)).setText(code);
        verify.findViewById(R.id.btn_Submit).performClick();
        app.settle();
    }

    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail_login)).setText(email);
        ((EditText) login.findViewById(R.id.rg_login_password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        app.settle();
    }

    /** The demo customer logged in through the login screen, then the account entry of the home screen it goes to. */
    private MyBookingActivity myBookings() {
        // Logs in on a login screen started directly rather than one reached from the menu.
        logIn(app.start(LoginActivity.class), EMAIL, PASSWORD);
        Activity home = app.follow();
        assertTrue(String.valueOf(home), home instanceof SelectJourneyActivity);
        // Drops the screens recorded so far, so the follow() below returns the one opened by the
        // account entry.
        app.dropStarted();
        home.findViewById(R.id.accountView).performClick();
        return (MyBookingActivity) app.follow();
    }

    private void askForPassword(Activity_ForgotPassword forgot, String email, String mobile) {
        ((EditText) forgot.findViewById(R.id.et_EmailAddress)).setText(email);
        ((EditText) forgot.findViewById(R.id.et_MobileNo)).setText(mobile);
        forgot.findViewById(R.id.btn_submit).performClick();
        app.settle();
    }

    // ------------------------------------------------------------------ the service's outbox and orders

    private String lastCode() {
        String mail = app.service.lastMail();
        // The code is the run of digits after "verification code is". When it is missing, the
        // whole mail becomes the assertion message.
        Matcher m = Pattern.compile("verification code is (\\d+)").matcher(mail);
        assertTrue(mail, m.find());
        return m.group(1);
    }

    /** Blocks the seats on bus 102 and orders them for the demo customer; returns the order number (unpaid). */
    private String bookAndOrder(LocalDate day, String seats) {
        // reference identifies bus 102 from Ahmedabad to Mumbai on that day. order then blocks and
        // orders the comma-separated seats under the demo customer's e-mail and mobile.
        return app.service.order(app.service.reference(AHMEDABAD, MUMBAI, day, BUS_102), seats, "Demo Traveller", EMAIL, MOBILE);
    }
}
