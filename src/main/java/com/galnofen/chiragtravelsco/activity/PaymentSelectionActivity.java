/*
 * Runs the checkout screen for a one-way or round-trip seat booking. It collects contact details
 * and, when enabled, one row of details per seat. It then asks the server for discounts, shows a
 * confirmation, holds the seats and creates an order before opening a payment screen. Every server
 * call goes through ServerTask, which posts a SOAP request off the main thread and routes the
 * reply by method name in handleResponse, where each reply starts the next request:
 * FetchDefaultDiscountCoupon, then ApplyDiscountCoupon, then one BlockSeatV2 per trip, then
 * Insert_Order. The steps pass data only through mutable fields such as fare totals, seat strings,
 * block ids and the paymentInProgress, couponMessageShown and blockCallCount flags, so each step
 * depends on earlier ones having filled them. onCreate must run first, because it loads the
 * journey stores, computes the starting totals and builds the passenger rows that later steps
 * read.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.BookingPreferences;
import com.galnofen.chiragtravelsco.booking.ReturnBookingPreferences;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.crypto.CipherUtil;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All booking state lives in instance fields shared by the click listeners and the ServerTask
 * callbacks, and nothing is passed between steps as arguments. If the request chain is reordered,
 * each field must still be filled before the next step reads it.
 */
public class PaymentSelectionActivity extends BaseActivity
{
    private String phoneNumber;
    /**
     * Holds the comma-separated activity status from SessionStore, split into strings. Only
     * indexes 1, 5 and 13 are read, and each is compared with "0". Index 13 picks passengerMode in
     * onCreate, index 5 decides whether Pay Now continues or opens DisabledActivity, and index 1
     * is checked on every resume.
     */
    private String[] settingFlags;
    /**
     * Per-trip payable amounts. They are seeded from the stored total pay in onCreate and replaced
     * by the server's Totalpayableamount after each ApplyDiscountCoupon reply. Both are zeroed
     * just before a reply is applied, so a trip the reply leaves out ends at 0.0 rather than
     * keeping an older figure.
     */
    private double onwardTotalAmount; private double returnTotalAmount;
    /**
     * After every coupon reply, payableTotal is recomputed as onwardTotalAmount plus
     * returnTotalAmount. totalTax and totalBaseFare are the matching sums and decide whether the
     * tax and ticket-amount rows are visible. Before the first reply, onCreate fills payableTotal
     * and totalBaseFare from the stores.
     */
    private double payableTotal; private double totalTax; private double totalBaseFare;
    /**
     * couponId holds the last CouponId parsed from a coupon reply. appliedCouponId copies it while
     * the reply is handled and is the id that goes into the order request; onCreate sets it to 0
     * first, so an order built without any coupon reply sends 0.
     */
    private int appliedCouponId; private int couponId;
    private Button viewInfoButton;
    private Button payNowButton, cancelButton; private Button discardReturnButton;
    private EditText passengerNameField;
    private EditText phoneField;
    /**
     * The onward total pay exactly as stored, set once in onCreate and never changed. The coupon
     * requests send it as the trip amount, whereas onwardTotalAmount is overwritten by the
     * server's discounted figure.
     */
    double onwardAmount;
    private TextView serviceTaxLabel; private TextView serviceTaxAmountLabel;
    /**
     * Result of each trip's BlockSeatV2 call. parseBlockSeatResponse fills the onward pair on the
     * first reply after blockCallCount is reset and the return pair on the second. A block id of
     * "0" is handled as a failed hold, and the Pay Now dialog clears both ids to null before
     * sending the holds.
     */
    private String onwardBlockStatus; private String returnBlockStatus; private String onwardBlockId; private String returnBlockId;
    private String onwardJourneyId; private String returnJourneyId;
    /**
     * 2 for a round trip and 1 otherwise; set in onCreate and sent only with the default coupon
     * lookup.
     */
    private int journeyType;
    /**
     * Seat strings passed to the order request. They are seeded from the stores' seat details in
     * onCreate and overwritten by the SeatStringPara the coupon reply returns for each trip.
     */
    private String onwardSeatStrPara; private String returnSeatStrPara;
    /**
     * Passenger details sent to the coupon and order requests. In passenger mode 1, each seat
     * entry is seat,gender,base,tax,total and entries are joined with "#", for example
     * "A1,M,500,25,525.0#A2,F,500,25,525.0". In mode 0, they are the stores' seat detail text
     * unchanged.
     */
    private String onwardPassengerDetails; private String returnPassengerDetails;
    /**
     * Seat lists sent with BlockSeatV2 and shown in the confirmation dialog. In passenger mode 1,
     * each entry is seat,gender and entries are joined with "|", for example "A1,M|A2,F". In mode
     * 0, they are the stores' seat names as stored.
     */
    private String onwardSeatList; private String returnSeatList;
    /**
     * Parallel arrays with one slot per coupon element in the last ApplyDiscountCoupon reply; slot
     * i of every array describes the same element. couponJourneyTypes[i] decides the destination:
     * 1 copies the slot into the onward fare fields, 2 into the return ones, and any other value
     * is dropped.
     */
    private int[] couponJourneyTypes; private double[] couponBaseFares; private double[] couponStaxWithoutRoundUp; private double[] couponStax; private double[] couponPayableAmounts;
    private double[] couponDiscounts; private double[] couponRoundUpAmounts;  private String[] couponBaseFareList; private String[] couponServiceTaxList; private String[] couponRoundUpList;
    private String[] couponSeatStrings; private int[] couponDiscountStatus;
    private EditText emailField;
    private CheckBox termsCheckBox;
    private TextView payableAmountLabel;
    private TextView termsLink;
    private TextView ticketAmountValue; private TextView discountAmountValue; private TextView ticketAmountLabel; private TextView discountAmountLabel;
    private ProgressDialog progressDialog;
    /**
     * Values from the most recent BlockSeatV2 reply before they are filed under a trip.
     * currentBlockStatus also gates all block handling, and it is never cleared between calls, so
     * a value from an earlier reply still counts as present.
     */
    private String currentBlockId; private String currentBlockStatus;
    private EditText couponCodeField; private Button redeemCodeButton; private TextView couponCodeLabel; private Button redeemButton;
    private Dialog dialog;
    /**
     * Trip type sent in the apply-coupon request: 2 for a round trip and 1 for every other stored
     * value, including 0 after the return trip is discarded.
     */
    private int tripType;
    /**
     * couponMessage is the last CouponMsg parsed, shown only after a manual redeem.
     * appliedCouponCode is the code typed into the coupon field, or defaultCouponCode when Pay Now
     * is tapped with that field empty.
     */
    private String couponMessage; private String appliedCouponCode;
    double returnAmount;
    /**
     * The onward per-seat widgets are built in onCreate only in passenger mode 1, with one index
     * per seat in stored order and the return arrays filling the same role for the return trip.
     * Index j matches the j-th "|" row of the seat names and the j-th fare and tax entry. In mode
     * 0 the arrays stay null, so every use of them is guarded by passengerMode.
     */
    private LinearLayout[] onwardPassengerRows;
    private EditText[] onwardPassengerNames;
    private EditText[] onwardPassengerAges;
    private Spinner[] onwardGenderSpinners;
    private EditText[] onwardSeatFields;
    private LinearLayout[] returnPassengerRows;
    private EditText[] returnPassengerNames;
    private EditText[] returnPassengerAges;
    private Spinner[] returnGenderSpinners;
    private EditText[] returnSeatFields;
    private TextView passengerDetailLabel;
    private TextView onwardDetailLabel;
    private TextView returnDetailLabel;
    private NetworkChecker networkChecker;
    /**
     * Service tax percent and round-up values kept as strings. The percents go through
     * Double.valueOf when a coupon request is built, so the one-way branch seeds the return pair
     * with "0.0" and "0" to give that parse a number.
     */
    private String returnServiceTaxPercent; private String returnTaxRoundUp; private String onwardTaxRoundUp; private String onwardServiceTaxPercent;
    /**
     * The include-tax flags come from the stores and go into the coupon request; returnIncludeTax
     * is 0 on a one-way trip. loginId is the SessionStore user id sent with every request.
     */
    private int onwardIncludeTax; private int returnIncludeTax; private int loginId;
    /**
     * Journey dates for the coupon request, with their dash-separated parts reversed, so "a-b-c"
     * becomes "c-b-a". returnDate is empty on a one-way trip.
     */
    private String onwardDate; private String returnDate;
    /**
     * Message text from the last BlockSeatV2 reply; it is the title of the dialog shown when a
     * hold fails.
     */
    private String blockMessage;
    private LinearLayout onwardPassengerContainer;
    private LinearLayout returnPassengerContainer;
    /**
     * One adapter over genderOptions shared by every gender spinner, so each spinner offers the
     * same two items in the same order.
     */
    private ArrayAdapter<String> genderAdapter;
    /**
     * Layout params for the four cells of a passenger row, sized in onCreate by screen diagonal.
     * Widths are 0 with weights 4, 2, 3 and 2, so the row is split into elevenths; for example,
     * the name cell gets 4/11 of the width and the age cell 2/11.
     */
    private LinearLayout.LayoutParams nameParams;
    private LinearLayout.LayoutParams ageParams;
    private LinearLayout.LayoutParams genderParams;
    private LinearLayout.LayoutParams seatParams;
    /**
     * Per-trip fare figures copied from the coupon reply: base fare, service tax with and without
     * round-up, round-up amount, and the server's base fare, tax and round-up lists. All of them
     * are passed unchanged into the order request.
     */
    public double onwardFare;
    public double onwardTax;
    public double onwardRoundUp;
    public String onwardBaseFareList;
    public String onwardServiceTaxList;
    public String onwardRoundUpList;
    public double returnFare;
    public double returnStaxWithoutRoundUp;
    public double onwardStaxWithoutRoundUp;
    public double returnTax;
    public double returnRoundUp;
    public String returnBaseFareList;
    public String returnServiceTaxList;
    public String returnRoundUpList;
    public double totalDiscount;
    /**
     * SessionStore holds trip-wide data such as cities, dates, user, contact details, trip type
     * and activity flags. BookingPreferences and ReturnBookingPreferences hold the onward and
     * return seat selections and fares that the whole screen reads.
     */
    private SessionStore sessionStore; private BookingPreferences onwardJourneyStore;
    private ReturnBookingPreferences returnJourneyStore;
    /**
     * Raw journey dates split on "-". Indexes 0 to 2 are read in onCreate and again when the order
     * request is built, so each date must have at least three parts. returnDateParts stays null on
     * a one-way trip and is read only on the round-trip path.
     */
    private String[] onwardDateParts, returnDateParts;
    /**
     * orderNo is filled by parseOrderResponse. email is a snapshot of the email field taken at
     * several steps.
     */
    private String orderNo; private String email;
    /**
     * requestBuilder produces the SOAP bodies and apiClient posts them and parses the replies into
     * DOM documents. Both are created once and reused by every ServerTask.
     */
    private SoapRequests requestBuilder = new SoapRequests();
    private ApiClient apiClient = new ApiClient();
    /**
     * Customer phone sent in the coupon request. fetchDefaultCoupon fills it from the phone field
     * only while it is empty or null. The confirmation and block steps later set it to the session
     * phone whenever one is stored.
     */
    private String customerPhone = "";
    /**
     * The coupon code the server suggested, then updated from each apply reply. It is empty when
     * the default lookup finds no code, and it is the code written into the order request.
     */
    private String defaultCouponCode = "";
    private String redirectUrl = ""; private String statusMessage = ""; private String couponCode = "";
    /**
     * Per-trip fare summaries built in onCreate. Each seat row from the stored names is followed
     * by its base fare, tax and their sum, and rows are joined with "*".
     */
    private String onwardFareDetails = "";
    private String returnFareDetails = "";
    private int onwardSeatCount = 0; private int returnSeatCount = 0;
    /**
     * Per-trip discounts from the coupon reply; both are zeroed before each reply is applied.
     */
    private double onwardDiscount = 0.0; private double returnDiscount = 0.0;
    /**
     * Counts BlockSeatV2 replies since the last confirmation. A value of 0 files the next reply
     * under the onward trip and 1 under the return trip, and reaching 2 is what lets a round trip
     * go on to create its order.
     */
    private int blockCallCount = 0;
    /**
     * Comma-joined passenger ages and names in seat order, for example ages "30,28". Pay Now fills
     * them in passenger mode 1, and the default-coupon step clears them in mode 0.
     */
    private String onwardAgesText = ""; private String returnAgesText = ""; private String onwardNamesText = ""; private String returnNamesText = "";
    /**
     * Items shown by every gender spinner. The selected item's text is what ends up in the seat
     * lists and gender strings.
     */
    private String[] genderOptions = {"M", "F"};
    /**
     * Mode 0 collects one contact name; mode 1 shows a row per seat and builds the seat strings
     * from the spinners. It is set once in onCreate from settingFlags index 13.
     */
    private int passengerMode = 0;
    /**
     * The activity itself, used as the context when passenger widgets are created inside loops.
     */
    private final Context activityContext = this;
    /**
     * Accepts an insertion only if every inserted character is an ASCII letter, digit or space.
     * Returning "" drops the whole inserted text and returning null keeps it unchanged. For
     * example, pasting "Ab-1" inserts nothing because of the hyphen, while typing "Ab 1" is kept.
     */
    private InputFilter nameFilter = new InputFilter()
    {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Only the newly inserted range from start to end is checked; text already in dest is
            // not re-examined.
            for (int i = start; i < end; i++)
            {
                if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*")
                        .matcher(String.valueOf(source.charAt(i)))
                        .matches())
                    return "";
            }

            return null;
        }
    };
    /**
     * Uses the same scheme as nameFilter but accepts only ASCII digits, so an age field never
     * takes a sign, point or letter even when the keyboard offers one.
     */
    private InputFilter numberFilter = new InputFilter()
    {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++)
            {
                if (!Pattern.compile("[1234567890]")
                        .matcher(String.valueOf(source.charAt(i)))
                        .matches())
                    return "";
            }

            return null;
        }
    };
    /**
     * Set to 1 when Pay Now passes validation. While it is 1, the default-coupon step sends
     * appliedCouponCode and the apply reply goes on to the confirmation dialog. A zero total, a
     * refused block or order, a Cancel in the dialog, an empty reply and a manual redeem all set
     * it back to 0.
     */
    private int paymentInProgress = 0;
    /**
     * Set to 1 only by a manual redeem. It makes the next apply reply show the server's CouponMsg,
     * and it returns to 0 when that dialog's OK is tapped or a request comes back empty.
     */
    private int couponMessageShown = 0;
    /**
     * Comma-joined genders in seat order, for example "M,F". Pay Now builds them in mode 1, and
     * the default-coupon step copies them from the stores in mode 0.
     */
    private String onwardGenders = "";
    private String returnGenders = "";
    /**
     * Tag passed to CrashHandler so crashes are reported under this screen's name.
     */
    private String activityTag = "PaymentSelectionActivity";

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 64 hex characters long. It returns null only if the MD5 algorithm is unavailable, after
     * printing the stack trace.
     */
    public String md5Hex (String message)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());

            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i=0;i<digest.length;i++)
            {
                // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes "ff"
                // instead of a run of leading f digits from the sign extension.
                StringBuilder sb = new StringBuilder(Integer.toHexString(digest[i] & 0xFF));

                // Integer.toHexString drops leading zeros, so byte 0x0A comes out as "a" and is
                // padded to "0a". This keeps every byte at exactly two digits.
                while(sb.length() < 2)
                {
                    sb.insert(0, "0");
                }

                hexString.append(sb);
            }

            return  hexString + "";

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Starts the request chain. It reads email and phone, keeps the first non-empty phone as
     * customerPhone, and shows a message for a malformed email. Otherwise it disables Pay Now,
     * shows a blocking progress dialog and sends FetchDefaultDiscountCoupon. The reply handler
     * continues with ApplyDiscountCoupon, which re-enables Pay Now only when the payable total is
     * above zero.
     */
    public void fetchDefaultCoupon()
    {
        email = emailField.getText().toString(); phoneNumber = phoneField.getText().toString();
        if (customerPhone == null || customerPhone.length() <= 0)
        {
            customerPhone = phoneNumber;
        }
        if (email == null || email.length() <= 0 || !email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
        {
            DialogHelper.showMessage(PaymentSelectionActivity.this,getString(R.string.validEmail));
        }
        else
        {
            // Pay Now stays disabled until a positive total comes back, so the user cannot start a
            // second chain while this one is running.
            payNowButton.setEnabled(false);
            // A failure to show the dialog is swallowed so the request is still sent.
            try
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading,Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception e)
            {
            }
            // Runs on THREAD_POOL_EXECUTOR, so it does not wait behind tasks on the serial
            // executor. The request carries the reversed dates and journey ids prepared in
            // onCreate, plus the name, phone and email as currently typed.
            new PaymentSelectionActivity.ServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"FetchDefaultDiscountCoupon", requestBuilder.buildDefaultDiscountCouponRequest(loginId, emailField.getText().toString(), onwardDate, phoneField.getText().toString(), passengerNameField.getText().toString(), onwardJourneyId, returnDate, returnJourneyId, journeyType)});
        }
    }
    /**
     * Copies CouponCode from each element with the given tag name into couponCode. With several
     * elements, the last one that has the tag wins. If no element or tag is found, couponCode
     * keeps its earlier value, which the caller then tests.
     */
    public void parseDefaultCoupon(String xml, String elementName)
    {
        Document document = apiClient.parseXml(xml);

        NodeList nodes = document.getElementsByTagName(elementName);
        if (nodes.getLength() > 0)
        {

            // The loop runs one index past the end; NodeList.item returns null for that index, and
            // the null check skips it.
            for (int i = 0; i <= nodes.getLength(); i++)
            {
                Element element = (Element) nodes.item(i);

                if (element != null)
                {

                    try
                    {
                        couponCode = element.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex)
                    {
                    }
                }
            }
        }
    }
    /**
     * Resizes every coupon array to the number of matching elements and fills slot i from element
     * i. A missing or unparsable tag leaves its slot at 0, 0.0 or null. couponId, couponCode and
     * couponMessage are single fields, so after the loop they hold the last element's values. With
     * zero elements all arrays are empty, and the caller ends up with zero totals.
     */
    public void parseCouponList(String xml, String elementName)
    {
        Document document = apiClient.parseXml(xml);

        NodeList nodes = document.getElementsByTagName(elementName);
        // The arrays are replaced on every call, so slots from an earlier reply never carry over
        // into this one.
        couponJourneyTypes = new int[nodes.getLength()];
        couponBaseFares = new double[nodes.getLength()];
        couponStaxWithoutRoundUp = new double[nodes.getLength()];
        couponStax = new double[nodes.getLength()];
        couponPayableAmounts = new double[nodes.getLength()];
        couponDiscounts = new double[nodes.getLength()];
        couponRoundUpAmounts = new double[nodes.getLength()];
        couponBaseFareList = new String[nodes.getLength()];
        couponServiceTaxList = new String[nodes.getLength()];
        couponRoundUpList = new String[nodes.getLength()];
        couponSeatStrings = new String[nodes.getLength()];
        couponDiscountStatus = new int[nodes.getLength()];

        if (nodes.getLength() > 0) {

            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);

                if (element != null) {

                    // Each tag is read in its own try block, so a missing tag or bad number stops
                    // only that one field. Integer.parseInt and Double.valueOf throw on malformed
                    // text, and the slot keeps its default.
                    try {
                        couponJourneyTypes[i] = Integer.parseInt(element.getElementsByTagName("JourneyType").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponId = Integer.parseInt(element.getElementsByTagName("CouponId").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponCode = element.getElementsByTagName("CouponCode").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponBaseFares[i] = Double.valueOf(element.getElementsByTagName("TotalBaseFare").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponStaxWithoutRoundUp[i] = Double.valueOf(element.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponStax[i] = Double.valueOf(element.getElementsByTagName("TotalStax").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponPayableAmounts[i] = Double.valueOf(element.getElementsByTagName("Totalpayableamount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponDiscounts[i] = Double.valueOf(element.getElementsByTagName("TotalDiscount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponRoundUpAmounts[i] = Double.valueOf(element.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        couponBaseFareList[i] = element.getElementsByTagName("BaseFareList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponServiceTaxList[i] = element.getElementsByTagName("ServiceTaxList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponRoundUpList[i] = element.getElementsByTagName("RoundUpList").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponMessage = element.getElementsByTagName("CouponMsg").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponSeatStrings[i] = element.getElementsByTagName("SeatStringPara").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        couponDiscountStatus[i] = Integer.parseInt(element.getElementsByTagName("DiscountStatus").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
    /**
     * Copies OrderNo, PGURL and StatusMessage from the matching elements into orderNo, redirectUrl
     * and statusMessage. A missing tag leaves the earlier value in place, so the caller's checks
     * see whatever a previous reply set.
     */
    public void parseOrderResponse(String xml, String elementName)
    {
        Document document = apiClient.parseXml(xml);

        NodeList nodes = document.getElementsByTagName(elementName);
        if (nodes.getLength() > 0)
        {

            for (int i = 0; i <= nodes.getLength(); i++)
            {
                Element element = (Element) nodes.item(i);

                if (element != null)
                {

                    try
                    {
                        orderNo = element.getElementsByTagName("OrderNo").item(0).getTextContent();
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        redirectUrl = element.getElementsByTagName("PGURL").item(0).getTextContent();
                    } catch (Exception ex)
                    {
                    }
                    try
                    {
                        statusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex)
                    {
                    }
                }
            }
        }
    }
    /**
     * Stores the reply's BlockID, Status and Message as current values. It then files the id and
     * status under the onward trip on the first reply since blockCallCount was reset, and under
     * the return trip on the second. A third or later reply updates only the current fields.
     */
    public void parseBlockSeatResponse(String xml, String elementName)
    {
        Document document = apiClient.parseXml(xml);

        NodeList nodes = document.getElementsByTagName(elementName);
        if (nodes.getLength() > 0) {

            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);

                if (element != null)
                {

                    try
                    {
                        currentBlockId = element.getElementsByTagName("BlockID").item(0).getTextContent();
                    }
                    catch (Exception ex)
                    {
                    }
                    try
                    {
                        currentBlockStatus = element.getElementsByTagName("Status").item(0).getTextContent();
                    }
                    catch (Exception ex)
                    {
                    }
                    try
                    {
                        blockMessage = element.getElementsByTagName("Message").item(0).getTextContent();
                    }
                    catch (Exception ex)
                    {
                    }
                    // the first block call is the onward trip, the second the return trip
                    if(blockCallCount == 0) {
                        onwardBlockStatus = currentBlockStatus;
                        onwardBlockId = currentBlockId;
                    }
                    else{
                        if(blockCallCount == 1)
                        {
                            returnBlockStatus = currentBlockStatus;
                            returnBlockId = currentBlockId;
                        }
                    }
                }
            }
        }
        // The count goes up even when the reply has no matching element, so it always equals the
        // number of block replies received. The round-trip order step compares it with 2.
        blockCallCount += 1;
    }
    /**
     * A raw AsyncTask that posts one SOAP request in the background and handles the reply on the
     * main thread. params[0] is the method name and params[1] the request body. A new instance is
     * created for every request, since an AsyncTask can be executed only once.
     */
    public class ServerTask extends AsyncTask
    {
        /**
         * Method name of this task's request, recorded in the background step and read by
         * handleResponse to route the reply.
         */
        String methodName;

        /**
         * Runs on the worker thread. It records the method name before posting, so the callback
         * can tell which step the reply belongs to.
         */
        protected String callService(String... params)
        {
            methodName = params[0];
            return apiClient.postSoapRequest(params[0], params[1]);
        }

        /**
         * Routes a reply by methodName. For every method, an empty string counts as a failed call:
         * the flags are cleared, any progress dialog is dismissed and InternetErrorActivity is
         * opened. Otherwise each branch parses its reply and usually starts the next request, so
         * this is the only place where the chain moves forward.
         */
        protected void handleResponse(String response)
        {
            if(response.equals(""))
            {
                // Clearing both flags means the next Pay Now starts a fresh chain and no stale
                // coupon message appears.
                paymentInProgress = 0;
                couponMessageShown = 0;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }catch (Exception ex){}
                // For the coupon steps, the phone is cleared and focused. Typing ten digits again
                // fires the phone watcher, which restarts the lookup.
                if(methodName.equals("FetchDefaultDiscountCoupon")||methodName.equals("ApplyDiscountCoupon"))
                {
                    phoneField.setText("");
                    phoneField.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    phoneField.requestFocus();
                }
                Intent i = new Intent(PaymentSelectionActivity.this, InternetErrorActivity.class);
                // The caller extra tells InternetErrorActivity which screen the failed request
                // came from.
                i.putExtra("caller", "PaymentSelectionActivity");
                startActivity(i);
            }
            else
            {
                if(methodName.equals("FetchDefaultDiscountCoupon"))
                {
                    // An empty or missing code sets both couponCode and defaultCouponCode to "",
                    // so later requests carry no code. An exception while checking the code is
                    // treated the same way.
                    parseDefaultCoupon(response, "DefaultDiscountCoupon");
                    try
                    {
                        if (couponCode.equals("") || couponCode == null && couponCode.length() <= 0)
                        {
                            defaultCouponCode = "";
                            couponCode = "";
                        } else
                        {
                            defaultCouponCode = couponCode;
                        }
                    }
                    catch (Exception ex)
                    {
                        defaultCouponCode = "";
                        couponCode = "";
                    }
                    // The four seat strings are cleared and rebuilt for the current mode before
                    // each apply request, so gender choices changed since the last attempt are
                    // picked up.
                    onwardPassengerDetails = "";
                    returnPassengerDetails = "";
                    onwardSeatList = "";
                    returnSeatList = "";
                    // Mode 1 builds the strings from the spinners. For seat row "A1,..." with base
                    // "500" and tax "25", the detail entry is "A1,M,500,25,525.0" and the
                    // seat-list entry is "A1,M". Detail entries are joined with "#" and seat-list
                    // entries with "|".
                    if(passengerMode == 1)
                    {
                        if(sessionStore.getTripType() == 2) {
                            String[] rows = onwardJourneyStore.getSeatNames().split("\\|");
                            // substring(1) drops the first character of the stored list before
                            // splitting, so a stored ",500,500" gives ["500","500"]. The j-th
                            // value must belong to the j-th seat row.
                            String[] baseFares = onwardJourneyStore.getSeatBaseFare().substring(1).split(",");
                            String[] taxes = onwardJourneyStore.getSeatServiceTax().substring(1).split(",");

                            // The round-trip onward loop runs over the seat rows, while the return
                            // loop and the one-way loop run over the stored seat count. Both
                            // assume these numbers agree with the spinners built in onCreate.
                            for (int j = 0; j < rows.length; j++) {
                                double total = Double.valueOf(baseFares[j]) + Double.valueOf(taxes[j]);
                                String[] parts = rows[j].split(",");

                                if (j == 0) {

                                    onwardPassengerDetails = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                } else {

                                    onwardPassengerDetails = onwardPassengerDetails + "#" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = onwardSeatList + "|" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                }
                            }

                            // The return trip is built the same way from the return store and the
                            // return spinners, with its own "#" and "|" joins.
                            String[] rows1 = returnJourneyStore.getReturnSeatNames().split("\\|");
                            String[] baseFares1 = returnJourneyStore.getReturnSeatBaseFare().substring(1).split(",");
                            String[] taxes1 = returnJourneyStore.getReturnSeatServiceTax().substring(1).split(",");

                            for (int j = 0; j < returnJourneyStore.getReturnTotalSeat(); j++) {
                                double total = Double.valueOf(baseFares1[j]) + Double.valueOf(taxes1[j]);
                                String[] parts = rows1[j].split(",");

                                if (j == 0) {
                                    returnPassengerDetails = parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString() + "," + baseFares1[j] + "," + taxes1[j] + "," + total;
                                    returnSeatList = parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString();
                                } else {
                                    returnPassengerDetails = returnPassengerDetails + "#" + parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString() + "," + baseFares1[j] + "," + taxes1[j] + "," + total;
                                    returnSeatList = returnSeatList + "|" + parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString();
                                }
                            }
                        }
                        else{
                            returnPassengerDetails = "";
                            String[] rows = onwardJourneyStore.getSeatNames().split("\\|");
                            String[] baseFares = onwardJourneyStore.getSeatBaseFare().substring(1).split(",");
                            String[] taxes = onwardJourneyStore.getSeatServiceTax().substring(1).split(",");

                            for (int j = 0; j < onwardJourneyStore.getTotalSeat(); j++) {
                                double total = Double.valueOf(baseFares[j]) + Double.valueOf(taxes[j]);
                                String[] parts = rows[j].split(",");

                                if (j == 0) {
                                    onwardPassengerDetails = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                } else {
                                    onwardPassengerDetails = onwardPassengerDetails + "#" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = onwardSeatList + "|" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                }
                            }
                        }
                    }
                    else{
                        if(sessionStore.getTripType() == 2)
                        {
                            onwardPassengerDetails = onwardJourneyStore.getSeatDetailsText();
                            returnPassengerDetails = returnJourneyStore.getReturnSeatDetailsText();
                            onwardSeatList = onwardJourneyStore.getSeatNames();
                            returnSeatList = returnJourneyStore.getReturnSeatNames();
                            onwardNamesText = "";
                            returnNamesText = "";
                            onwardAgesText = "";
                            returnAgesText = "";
                            onwardGenders = onwardJourneyStore.getSeatGenders();
                            returnGenders = returnJourneyStore.getReturnSeatGenders();
                        }
                        else {
                            onwardPassengerDetails = onwardJourneyStore.getSeatDetailsText();
                            returnPassengerDetails = "";
                            onwardSeatList = onwardJourneyStore.getSeatNames();
                            returnSeatList = "";
                            onwardNamesText = "";
                            returnNamesText = "";
                            onwardAgesText = "";
                            returnAgesText = "";
                            onwardGenders = onwardJourneyStore.getSeatGenders();
                            returnGenders = "";
                        }
                    }
                    // Sends appliedCouponCode only when Pay Now started this chain and a code is
                    // set; otherwise it sends the default code just found. The amounts are
                    // onwardAmount and returnAmount, the unchanged store totals from onCreate, so
                    // each apply starts from the same figures.
                    new PaymentSelectionActivity.ServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"ApplyDiscountCoupon", requestBuilder.buildApplyDiscountCouponRequest(loginId, paymentInProgress == 1 && appliedCouponCode.length() > 0 ? appliedCouponCode : defaultCouponCode, emailField.getText().toString(), onwardIncludeTax, returnIncludeTax, tripType, phoneField.getText().toString(), onwardSeatCount, onwardAmount, onwardJourneyId, returnJourneyId, customerPhone, returnSeatCount, returnAmount, "", "", onwardPassengerDetails, returnPassengerDetails, Double.valueOf(onwardServiceTaxPercent), Double.valueOf(returnServiceTaxPercent), onwardTaxRoundUp, returnTaxRoundUp)});
                }
                else{
                    if(methodName.equals("ApplyDiscountCoupon"))
                    {
                        try
                        {
                            if (progressDialog != null && progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                        // The apply reply uses the same DefaultDiscountCoupon element name as the
                        // default lookup, with each element tagged by JourneyType.
                        parseCouponList(response, "DefaultDiscountCoupon");
                        // Every total is zeroed first, so a trip missing from the reply adds
                        // nothing instead of keeping an old amount.
                        payableTotal = 0.0; onwardDiscount = 0.0; returnDiscount = 0.0; onwardTotalAmount = 0.0; returnTotalAmount = 0.0; onwardTax = 0.0; returnTax = 0.0; totalBaseFare = 0.0;
                        for (int i = 0; i < couponJourneyTypes.length; i++)
                        {
                            // These are assigned on every pass, so both end up with the code and
                            // id of the last parsed element.
                            defaultCouponCode = couponCode; appliedCouponId = couponId;
                            if (couponJourneyTypes[i] == 1)
                            {
                                onwardFare = couponBaseFares[i]; onwardTax = couponStax[i]; onwardStaxWithoutRoundUp = couponStaxWithoutRoundUp[i];
                                onwardTotalAmount = couponPayableAmounts[i]; onwardDiscount = couponDiscounts[i]; onwardRoundUp = couponRoundUpAmounts[i];
                                onwardBaseFareList = couponBaseFareList[i]; onwardServiceTaxList = couponServiceTaxList[i];
                                onwardRoundUpList = couponRoundUpList[i]; onwardSeatStrPara = couponSeatStrings[i];
                            }
                            else
                            {
                                if (couponJourneyTypes[i] == 2)
                                {
                                    returnFare = couponBaseFares[i]; returnStaxWithoutRoundUp = couponStaxWithoutRoundUp[i]; returnTax = couponStax[i];
                                    returnTotalAmount = couponPayableAmounts[i]; returnDiscount = couponDiscounts[i]; returnRoundUp = couponRoundUpAmounts[i];
                                    returnBaseFareList = couponBaseFareList[i]; returnServiceTaxList = couponServiceTaxList[i];
                                    returnRoundUpList = couponRoundUpList[i]; returnSeatStrPara = couponSeatStrings[i];
                                }
                            }
                        }
                        // Example: onward payable 1050 and return payable 950 give payableTotal
                        // 2000, and discounts 50 and 0 give totalDiscount 50. Discount and tax go
                        // through roundTwoDecimals, but the payable total and base fare do not.
                        payableTotal = onwardTotalAmount + returnTotalAmount; totalDiscount = onwardDiscount + returnDiscount; totalDiscount = CipherUtil.roundTwoDecimals(totalDiscount); totalTax = onwardTax + returnTax; totalTax = CipherUtil.roundTwoDecimals(totalTax); totalBaseFare = onwardFare + returnFare;
                        // The ticket-amount row appears when there is both a base fare and a
                        // discount, or when there is any tax. It shows base plus discount, so a
                        // base of 900 with a discount of 100 shows 1000.
                        if ((totalBaseFare > 0 && totalDiscount > 0) || totalTax > 0)
                        {
                            ticketAmountLabel.setVisibility(View.VISIBLE); ticketAmountValue.setVisibility(View.VISIBLE);
                            ticketAmountLabel.setText("Total Amount : "); ticketAmountValue.setText(String.valueOf(totalBaseFare + totalDiscount));
                        }
                        else
                        {
                            ticketAmountLabel.setVisibility(View.GONE); ticketAmountValue.setVisibility(View.GONE);
                        }
                        payableAmountLabel.setText(String.valueOf(payableTotal));
                        if (totalDiscount > 0)
                        {
                            discountAmountLabel.setVisibility(View.VISIBLE); discountAmountValue.setVisibility(View.VISIBLE);
                            discountAmountValue.setText(String.valueOf(totalDiscount));
                        }
                        else
                        {
                            discountAmountLabel.setVisibility(View.GONE); discountAmountValue.setVisibility(View.GONE);
                        }
                        // A total of zero or less is treated as a failed lookup. The phone is
                        // cleared with an error so that typing it again restarts the chain, and
                        // Pay Now stays disabled because only a positive total re-enables it.
                        if (payableTotal <= 0)
                        {
                            phoneField.setError(getResources().getString(R.string.pleaseReentermobilenumber));
                            phoneField.setText("");
                            phoneField.requestFocus();
                            paymentInProgress = 0;
                        }
                        else{
                            payNowButton.setEnabled(true);
                        }
                        if (totalTax > 0)
                        {
                            serviceTaxLabel.setVisibility(View.VISIBLE); serviceTaxAmountLabel.setVisibility(View.VISIBLE);
                            serviceTaxAmountLabel.setText(String.valueOf(totalTax));
                        }
                        else
                        {
                            serviceTaxLabel.setVisibility(View.GONE); serviceTaxAmountLabel.setVisibility(View.GONE);
                        }
                        // Only a manual redeem sets this flag, so the automatic lookups never show
                        // the coupon message.
                        if (couponMessageShown == 1) {
                            try
                            {
                                dialog = new Dialog(PaymentSelectionActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.exitdialog);
                                dialog.setCancelable(false);
                                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                                title.setText(couponMessage);
                                Button positive = (Button) dialog.findViewById(R.id.btnPositive);
                                positive.setText("OK");
                                positive.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View view)
                                    {
                                        dialog.cancel();
                                        // Resetting here means later automatic lookups stay silent
                                        // until the next manual redeem.
                                        couponMessageShown = 0;
                                    }
                                });
                                Button negative = (Button) dialog.findViewById(R.id.btnNegative);
                                negative.setVisibility(View.GONE);
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                dialog.show();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        // The confirmation opens only when Pay Now started this chain and the
                        // total is positive, which has just re-enabled the button. A manual redeem
                        // sets paymentInProgress to 0, so its chain stops here.
                        if (payableTotal > 0 && payNowButton.isEnabled() && paymentInProgress == 1)
                        {
                            // Reset here so that the block replies sent from this dialog are filed
                            // as onward and then return.
                            blockCallCount = 0;
                            phoneNumber = phoneField.getText().toString();
                            // A stored session phone takes priority over the typed phone for
                            // customerPhone.
                            if (sessionStore.getPhone().equals(""))
                            {
                                customerPhone = phoneField.getText().toString();
                            }
                            else
                            {
                                customerPhone = sessionStore.getPhone();
                            }
                            email = emailField.getText().toString();
                            if (sessionStore.getTripType() == 2)
                            {
                                String ticketDetails;
                                // With a discount, the dialog's base fare adds each trip's
                                // discount back onto the server's base fare, and the return
                                // section also lists the total discount.
                                if (totalDiscount > 0)
                                {
                                    ticketDetails = "\n\n\t*Onward Journey*\n\n" + sessionStore.getFromCityName() + " To " + sessionStore.getToCityName() + "\nJourney Date: \t" + sessionStore.getJourneyDate() + "\nDeparture Time: \t" + onwardJourneyStore.getCityTime() + "\nArrival Time: \t" + onwardJourneyStore.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourneyStore.getTotalSeat() + "\nSeat List: \t" + onwardSeatList + "\nBase Fare: \t" + (onwardFare + onwardDiscount) + "\nGST: \t" + onwardTax + "\nTotal Amount: \t" + onwardTotalAmount;
                                }
                                else
                                {
                                    ticketDetails = "\t*Onward Journey*\n\n" + sessionStore.getFromCityName() + " To " + sessionStore.getToCityName() + "\nJourney Date: \t" + sessionStore.getJourneyDate() + "\nDeparture Time: \t" + onwardJourneyStore.getCityTime() + "\nArrival Time: \t" + onwardJourneyStore.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourneyStore.getTotalSeat() + "\nSeat List: \t" + onwardSeatList + "\nBase Fare: \t" + onwardFare + "\nGST: \t" + onwardTax + "\nTotal Amount: \t" + onwardTotalAmount;
                                }
                                String ticketDetails1;
                                if (totalDiscount > 0)
                                {
                                    ticketDetails1 = "\t*Return Journey*\n\n" + sessionStore.getToCityName() + " To " + sessionStore.getFromCityName() + "\nJourney Date: \t" + sessionStore.getReturnDate() + "\nDeparture Time: \t" + returnJourneyStore.getReturnCityTime() + "\nArrival Time: \t" + returnJourneyStore.getReturnArrivalTime() + "\nTotal Passenger: \t" + returnJourneyStore.getReturnTotalSeat() + "\nSeat List: \t" + returnSeatList + "\nBase Fare: \t" + (returnFare + returnDiscount) + "\nGST: \t" + returnTax + "\nTotal Amount: \t" + returnTotalAmount + "\n\nTotal Discount Amount: \t" + totalDiscount;
                                }
                                else
                                {
                                    ticketDetails1 = "\t*Return Journey*\n\n" + sessionStore.getToCityName() + " To " + sessionStore.getFromCityName() + "\nJourney Date: \t" + sessionStore.getReturnDate() + "\nDeparture Time: \t" + returnJourneyStore.getReturnCityTime() + "\nArrival Time: \t" + returnJourneyStore.getReturnArrivalTime() + "\nTotal Passenger: \t" + returnJourneyStore.getReturnTotalSeat() + "\nSeat List: \t" + returnSeatList + "\nBase Fare: \t" + returnFare + "\nGST: \t" + returnTax + "\nTotal Amount: \t" + returnTotalAmount;
                                }
                                String totalPayable = "\n\nTotal Payable Amount : \t" + payableTotal;
                                // The onward and return sections are joined with a blank line, and
                                // the grand total is appended after both.
                                ticketDetails = ticketDetails + "\n\n" + ticketDetails1 + totalPayable;
                                try
                                {
                                    AlertDialog.Builder ticketDialogBuilder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                                    ticketDialogBuilder.setMessage(ticketDetails).setCancelable(false).setPositiveButton("Pay Now", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                    // The positive button clears both block ids before
                                                    // sending the holds. A null returnBlockId is how the
                                                    // round-trip handler knows the return reply has not
                                                    // arrived yet.
                                                    if (networkChecker.isConnected())
                                                    {
                                                        onwardBlockId = null;
                                                        returnBlockId = null;
                                                        try
                                                        {
                                                            progressDialog = new ProgressDialog(PaymentSelectionActivity.this);
                                                            progressDialog.setIndeterminate(true);
                                                            progressDialog.setMessage(getString(R.string.loading));
                                                            progressDialog.setCancelable(false);
                                                            progressDialog.show();
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                        }
                                                        // Each trip's hold is sent only if its store has
                                                        // seats. Both holds use execute(), which runs
                                                        // AsyncTasks one after another on the serial
                                                        // executor, so the onward reply is handled before
                                                        // the return reply, in the order blockCallCount
                                                        // expects.
                                                        if (onwardJourneyStore.getSeats() != null)
                                                        {
                                                            // Both holds send payableTotal, the grand total
                                                            // across both trips, together with that trip's seat
                                                            // list including genders.
                                                            new PaymentSelectionActivity.ServerTask().execute(new String[]{"BlockSeatV2", requestBuilder.buildBlockSeatRequest(loginId, onwardJourneyStore.getReferenceNumber(), passengerNameField.getText().toString(), "0", onwardSeatList, emailField.getText().toString(), phoneField.getText().toString(), onwardJourneyStore.getPickupId(), payableTotal, onwardJourneyStore.getTotalSeat())});
                                                        }
                                                        if (returnJourneyStore.getReturnSeats() != null)
                                                        {
                                                            new PaymentSelectionActivity.ServerTask().execute(new String[]{"BlockSeatV2", requestBuilder.buildBlockSeatRequest(loginId, returnJourneyStore.getReturnReferenceNumber(), passengerNameField.getText().toString(), "0", returnSeatList, emailField.getText().toString(), phoneField.getText().toString(), returnJourneyStore.getReturnPickupId(), payableTotal, returnJourneyStore.getReturnTotalSeat())});
                                                        }
                                                    }
                                                    else
                                                    {
                                                        DialogHelper.showMessage(PaymentSelectionActivity.this,"Check your network connection !");
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                    // Only the flag is reset. Pay Now is already enabled
                                                    // by the positive total, so the user can start
                                                    // again.
                                                    paymentInProgress = 0;
                                                }
                                            });
                                    AlertDialog alert = ticketDialogBuilder.create();
                                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    alert.show();
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                            else
                            {
                                // In the one-way dialog, a discount is added back onto the base
                                // fare and listed as the total discount, and the payable total is
                                // appended last.
                                String ticketDetails;
                                if (totalDiscount > 0)
                                {
                                    ticketDetails = "\t*Onward Journey*\n\n" + sessionStore.getFromCityName() + " To " + sessionStore.getToCityName() + "\nJourney Date: \t" + sessionStore.getJourneyDate() + "\nDeparture Time: \t" + onwardJourneyStore.getCityTime() + "\nArrival Time: \t" + onwardJourneyStore.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourneyStore.getTotalSeat() + "\nSeat List: \t" + onwardSeatList + "\nBase Fare: \t" + (onwardFare + totalDiscount) + "\nGST: \t" + onwardTax + "\nTotal Discount Amount: \t" + totalDiscount;
                                }
                                else
                                {
                                    ticketDetails = "\t*Onward Journey*\n\n" + sessionStore.getFromCityName() + " To " + sessionStore.getToCityName() + "\nJourney Date: \t" + sessionStore.getJourneyDate() + "\nDeparture Time: \t" + onwardJourneyStore.getCityTime() + "\nArrival Time: \t" + onwardJourneyStore.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourneyStore.getTotalSeat() + "\nSeat List: \t" + onwardSeatList + "\nBase Fare: \t" + onwardFare + "\nGST: \t" + onwardTax;
                                }
                                String amount = "\nTotal Amount: \t" + payableTotal;
                                try
                                {
                                    AlertDialog.Builder ticketDialogBuilder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                                    ticketDialogBuilder.setMessage(ticketDetails + amount).setCancelable(false).setPositiveButton("Pay Now", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                    if (networkChecker.isConnected())
                                                    {
                                                        onwardBlockId = null;
                                                        returnBlockId = null;
                                                        try
                                                        {
                                                            progressDialog = new ProgressDialog(PaymentSelectionActivity.this);
                                                            progressDialog.setIndeterminate(true);
                                                            progressDialog.setMessage("Loading...");
                                                            progressDialog.setCancelable(false);
                                                            progressDialog.show();
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                        }
                                                        if (onwardJourneyStore.getSeats() != null)
                                                        {
                                                            // Only the onward hold is sent, so the one-way
                                                            // handler acts on the first block reply alone.
                                                            new PaymentSelectionActivity.ServerTask().execute(new String[]{"BlockSeatV2", requestBuilder.buildBlockSeatRequest(loginId, onwardJourneyStore.getReferenceNumber(), passengerNameField.getText().toString(), "0", onwardSeatList, emailField.getText().toString(), phoneField.getText().toString(), onwardJourneyStore.getPickupId(), payableTotal, onwardJourneyStore.getTotalSeat())});
                                                        }
                                                    }
                                                    else
                                                    {
                                                        DialogHelper.showMessage(PaymentSelectionActivity.this,getString(R.string.checkyournetConnction));
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                    paymentInProgress = 0;
                                                }
                                            });
                                    AlertDialog alert = ticketDialogBuilder.create();
                                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    alert.show();
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        if(methodName.equals("BlockSeatV2"))
                        {
                            // Parsing runs first, so the trip fields and blockCallCount already
                            // reflect this reply when the branches below test them.
                            parseBlockSeatResponse(response, "ITSBlockSeatV2");
                            try
                            {
                                if (progressDialog != null && progressDialog.isShowing())
                                {
                                    progressDialog.dismiss();
                                }
                            }
                            catch (Exception ex)
                            {
                            }
                            // Nothing further happens while no reply so far has carried a Status,
                            // apart from the dialog dismissal above.
                            if (currentBlockStatus != null)
                            {
                                phoneNumber = phoneField.getText().toString();
                                if (sessionStore.getPhone().equals(""))
                                {
                                    customerPhone = phoneField.getText().toString();
                                }
                                else
                                {
                                    customerPhone = sessionStore.getPhone();
                                }
                                email = emailField.getText().toString();
                                if (sessionStore.getTripType() == 2)
                                {
                                    // Handles the onward reply of a round trip: a failed onward
                                    // hold arrives while returnBlockId is still null. The chain
                                    // stops with the server's message, and paymentInProgress is
                                    // cleared so Pay Now can start over.
                                    if(onwardBlockStatus != null && onwardBlockStatus.length() > 0 && onwardBlockId != null && onwardBlockId.length() > 0 && onwardBlockId.equals("0") && returnBlockId == null)
                                    {
                                        paymentInProgress = 0;
                                        if(onwardBlockId.equals("0"))
                                        {
                                            currentBlockStatus = onwardBlockStatus;
                                        }
                                        dialog = new Dialog(PaymentSelectionActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.exitdialog);
                                        dialog.setCancelable(false);
                                        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                                        title.setText(blockMessage);
                                        Button negative = (Button) dialog.findViewById(R.id.btnNegative);
                                        negative.setVisibility(View.GONE);
                                        Button positive = (Button) dialog.findViewById(R.id.btnPositive);
                                        positive.setText("OK");
                                        positive.setOnClickListener(new View.OnClickListener()
                                        {
                                            public void onClick(View view)
                                            {
                                                dialog.cancel();
                                            }
                                        });
                                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                        dialog.show();
                                    }
                                    else
                                    {
                                        // Reached once the return reply is in and the onward hold
                                        // did not fail. A failed return hold shows the message;
                                        // otherwise the order is created when blockCallCount
                                        // reaches 2. When the onward hold failed, the return reply
                                        // matches neither branch, so that failure is reported only
                                        // once.
                                        if(returnBlockStatus != null && returnBlockStatus.length() > 0 && returnBlockId != null && returnBlockId.length() > 0)
                                        {
                                            if(!onwardBlockId.equals("0"))
                                            {
                                                if(returnBlockId.equals("0") && !onwardBlockId.equals("0"))
                                                {
                                                    paymentInProgress = 0;
                                                    if(returnBlockId.equals("0")) {
                                                        currentBlockStatus = returnBlockStatus;
                                                    }
                                                    dialog = new Dialog(PaymentSelectionActivity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.exitdialog);
                                                    dialog.setCancelable(false);
                                                    TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                                                    title.setText(blockMessage);
                                                    Button negative = (Button) dialog.findViewById(R.id.btnNegative);
                                                    negative.setVisibility(View.GONE);
                                                    Button positive = (Button) dialog.findViewById(R.id.btnPositive);
                                                    positive.setText("OK");
                                                    positive.setOnClickListener(new View.OnClickListener()
                                                    {
                                                        public void onClick(View view)
                                                        {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                                    dialog.show();
                                                }
                                                else
                                                {
                                                    // both trips have been blocked
                                                    if(blockCallCount == 2)
                                                    {
                                                        try
                                                        {
                                                            progressDialog = new ProgressDialog(PaymentSelectionActivity.this);
                                                            progressDialog.setIndeterminate(true);
                                                            progressDialog.setMessage(getString(R.string.Sendingbookingdetails));
                                                            progressDialog.setCancelable(false);
                                                            progressDialog.show();
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                        }
                                                        // Creates one order covering both trips. Onward
                                                        // fields come first and return fields second, each
                                                        // with its discount, passenger details, seat
                                                        // strings, reversed date and per-seat-type totals.
                                                        // The stored seat-type amounts go through
                                                        // Double.parseDouble, which throws if one is not
                                                        // numeric.
                                                        new PaymentSelectionActivity.ServerTask().execute(new String[]{"Insert_Order", requestBuilder.buildMultiPassengerOrderRequest(loginId, defaultCouponCode, appliedCouponId, emailField.getText().toString(), phoneField.getText().toString(), passengerNameField.getText().toString(), payableTotal, totalDiscount, phoneField.getText().toString(), onwardAgesText, onwardJourneyStore.getArrangementId(), onwardJourneyStore.getArrangementName(), onwardFare, onwardBaseFareList, onwardJourneyStore.getBusType(), onwardJourneyStore.getBusTypeName(), onwardJourneyStore.getCityTime(), onwardDiscount, onwardPassengerDetails, onwardJourneyStore.getDropId(), onwardJourneyStore.getDropName(), onwardJourneyStore.getDropTime(), sessionStore.getFromCityId(), sessionStore.getFromCityName(), onwardSeatStrPara, onwardJourneyStore.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardJourneyStore.getRouteName(), onwardAmount, onwardTotalAmount, onwardNamesText, onwardJourneyStore.getPickupId(), onwardJourneyStore.getPickupName(), onwardJourneyStore.getPickupTime(), onwardJourneyStore.getReferenceNumber(), onwardRoundUpList, onwardJourneyStore.getRouteId(), onwardJourneyStore.getRouteTime(), onwardJourneyStore.getRouteTimeId(), onwardStaxWithoutRoundUp, onwardRoundUp, onwardJourneyStore.getSeatFares(), onwardGenders, onwardJourneyStore.getSeats(), onwardSeatList, onwardTax, onwardServiceTaxList, onwardServiceTaxPercent, onwardTaxRoundUp, sessionStore.getFromCityName() + " To " + sessionStore.getToCityName(), sessionStore.getToCityId(), sessionStore.getToCityName(), onwardJourneyStore.getTotalSeat(), Double.parseDouble(onwardJourneyStore.getTotalSeaterAmt()), onwardJourneyStore.getTotalSeaters(), Double.parseDouble(onwardJourneyStore.getTotalSemisleeperAmt()), onwardJourneyStore.getTotalSemisleepers(), Double.parseDouble(onwardJourneyStore.getTotalSleeperAmt()), onwardJourneyStore.getTotalSleepers(), returnAgesText, returnJourneyStore.getReturnArrangementId(), returnJourneyStore.getReturnArrangementName(), returnFare, returnBaseFareList, returnJourneyStore.getReturnBusType(), returnJourneyStore.getReturnBusTypeName(), returnJourneyStore.getReturnCityTime(), returnDiscount, returnPassengerDetails, returnJourneyStore.getReturnDropId(), returnJourneyStore.getReturnDropName(), returnJourneyStore.getReturnDropTime(), sessionStore.getToCityId(), sessionStore.getToCityName(), returnSeatStrPara, returnJourneyStore.getReturnIsIncludeTax(), returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0], returnJourneyStore.getReturnRouteName(), returnAmount, returnTotalAmount, returnNamesText, returnJourneyStore.getReturnPickupId(), returnJourneyStore.getReturnPickupName(), returnJourneyStore.getReturnPickupTime(), returnJourneyStore.getReturnReferenceNumber(), returnRoundUpList, returnJourneyStore.getReturnRouteId(), returnJourneyStore.getReturnRouteTime(), returnJourneyStore.getReturnRouteTimeId(), returnStaxWithoutRoundUp, returnRoundUp, returnJourneyStore.getReturnSeatFares(), returnGenders, returnJourneyStore.getReturnSeats(), returnSeatList, returnTax, returnServiceTaxList, returnServiceTaxPercent, returnTaxRoundUp, sessionStore.getToCityName() + " To " + sessionStore.getFromCityName(), sessionStore.getFromCityId(), sessionStore.getFromCityName(), returnJourneyStore.getReturnTotalSeat(), Double.parseDouble(returnJourneyStore.getReturnTotalSeaterAmt()), returnJourneyStore.getReturnTotalSeaters(), Double.parseDouble(returnJourneyStore.getReturnTotalSemisleeperAmt()), returnJourneyStore.getReturnTotalSemisleepers(), Double.parseDouble(returnJourneyStore.getReturnTotalSleeperAmt()), returnJourneyStore.getReturnTotalSleepers())});
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Handles a one-way trip on the first block reply: a block id
                                    // of "0" ends the chain, and any other id goes on to the
                                    // order.
                                    if (onwardBlockStatus != null && onwardBlockStatus.length() > 0 && onwardBlockId != null && onwardBlockId.length() > 0)
                                    {
                                        if (onwardBlockId.equals("0"))
                                        {
                                            // block failed
                                            paymentInProgress = 0;
                                            currentBlockStatus = onwardBlockStatus;
                                            dialog = new Dialog(PaymentSelectionActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.exitdialog);
                                            dialog.setCancelable(false);
                                            TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                                            title.setText(blockMessage);
                                            Button negative = (Button) dialog.findViewById(R.id.btnNegative);
                                            negative.setVisibility(View.GONE);
                                            Button positive = (Button) dialog.findViewById(R.id.btnPositive);
                                            positive.setText("OK");
                                            positive.setOnClickListener(new View.OnClickListener()
                                            {
                                                public void onClick(View view)
                                                {
                                                    dialog.cancel();
                                                }
                                            });
                                            try
                                            {
                                                if (dialog != null && dialog.isShowing())
                                                {
                                                    dialog.dismiss();
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                            }
                                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                            dialog.show();
                                        }
                                        else
                                        {
                                            // block success so next will be insert order
                                            try
                                            {
                                                progressDialog = new ProgressDialog(PaymentSelectionActivity.this);
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.setMessage(getString(R.string.Sendingbookingdetails));
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                            }
                                            catch (Exception ex)
                                            {
                                            }
                                            // One-way order request. It places totalDiscount in
                                            // the two discount positions where the round-trip
                                            // request uses totalDiscount and onwardDiscount, and
                                            // it carries no return fields.
                                            new PaymentSelectionActivity.ServerTask().execute(new String[]{"Insert_Order", requestBuilder.buildInsertOrderRequest(loginId, defaultCouponCode, appliedCouponId, emailField.getText().toString(), phoneField.getText().toString(), passengerNameField.getText().toString(), payableTotal, totalDiscount, phoneField.getText().toString(), onwardAgesText, onwardJourneyStore.getArrangementId(), onwardJourneyStore.getArrangementName(), onwardFare, onwardBaseFareList, onwardJourneyStore.getBusType(), onwardJourneyStore.getBusTypeName(), onwardJourneyStore.getCityTime(), totalDiscount, onwardPassengerDetails, onwardJourneyStore.getDropId(), onwardJourneyStore.getDropName(), onwardJourneyStore.getDropTime(), sessionStore.getFromCityId(), sessionStore.getFromCityName(), onwardSeatStrPara, onwardJourneyStore.getIsIncludeTax(), onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardJourneyStore.getRouteName(), onwardAmount, onwardTotalAmount, onwardNamesText, onwardJourneyStore.getPickupId(), onwardJourneyStore.getPickupName(), onwardJourneyStore.getPickupTime(), onwardJourneyStore.getReferenceNumber(), onwardRoundUpList, onwardJourneyStore.getRouteId(), onwardJourneyStore.getRouteTime(), onwardJourneyStore.getRouteTimeId(), onwardStaxWithoutRoundUp, onwardRoundUp, onwardJourneyStore.getSeatFares(), onwardGenders, onwardJourneyStore.getSeats(), onwardSeatList, onwardTax, onwardServiceTaxList, onwardServiceTaxPercent, onwardTaxRoundUp, sessionStore.getFromCityName() + " To " + sessionStore.getToCityName(), sessionStore.getToCityId(), sessionStore.getToCityName(), onwardJourneyStore.getTotalSeat(), Double.parseDouble(onwardJourneyStore.getTotalSeaterAmt()), onwardJourneyStore.getTotalSeaters(), Double.parseDouble(onwardJourneyStore.getTotalSemisleeperAmt()), onwardJourneyStore.getTotalSemisleepers(), Double.parseDouble(onwardJourneyStore.getTotalSleeperAmt()), onwardJourneyStore.getTotalSleepers())});
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            if(methodName.equals("Insert_Order"))
                            {
                                // The order reply uses Insert_Order as both the method name and
                                // the element name.
                                parseOrderResponse(response, "Insert_Order");

                                try
                                {
                                    if (progressDialog != null && progressDialog.isShowing())
                                    {
                                        progressDialog.dismiss();
                                    }
                                }
                                catch (Exception ex)
                                {
                                }

                                // An order number that is missing, empty or "0" counts as a
                                // refused order. The server's status message is shown and
                                // paymentInProgress is cleared.
                                if (orderNo != null && !orderNo.equals("0") && orderNo.length() > 0)
                                {
                                    if (redirectUrl != null && redirectUrl.length() > 0)
                                    {
                                        try
                                        {
                                            // ORDER_ID carries the MD5 hex of the order number
                                            // joined with a fixed suffix; the plain order number
                                            // travels separately as EcommerceOrderId.
                                            String data = orderNo + "|419";
                                            String orderHash = md5Hex(data);
                                            // The entered name, phone and email are handed to
                                            // SessionStore before the payment screen opens.
                                            sessionStore.saveContactDetails(false, passengerNameField.getText().toString(), phoneField.getText().toString(), emailField.getText().toString());
                                            Intent paymentIntent = new Intent(getApplicationContext(), PayCCAvenueActivity.class);
                                            paymentIntent.putExtra("RedirectURL", redirectUrl);
                                            paymentIntent.putExtra("ORDER_ID", orderHash);
                                            paymentIntent.putExtra("EcommerceOrderId", orderNo);
                                            // The int trip type is passed as is, and a value of 2
                                            // adds the return-trip extras below.
                                            paymentIntent.putExtra("IsReturnTrip", sessionStore.getTripType());
                                            if (sessionStore.getTripType() == 2)
                                            {
                                                paymentIntent.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardTotalAmount));
                                                paymentIntent.putExtra("OnwardTotalSeat", onwardJourneyStore.getTotalSeat());
                                                paymentIntent.putExtra("OnwardProduct", onwardJourneyStore.getFromCityName() + " To " + onwardJourneyStore.getToCityName());
                                                paymentIntent.putExtra("OnwardCategory", String.valueOf(onwardJourneyStore.getBusType()));
                                                paymentIntent.putExtra("OnwardProductSKU", String.valueOf(onwardJourneyStore.getRouteId()) + " - " + String.valueOf(onwardJourneyStore.getRouteTimeId()));
                                                paymentIntent.putExtra("ReturnTotalPayableAmount", String.valueOf(returnTotalAmount));
                                                paymentIntent.putExtra("ReturnTotalSeat", returnJourneyStore.getReturnTotalSeat());
                                                paymentIntent.putExtra("ReturnProduct", returnJourneyStore.getReturnFromCityName() + " To " + returnJourneyStore.getReturnToCityName());
                                                paymentIntent.putExtra("ReturnCategory", String.valueOf(returnJourneyStore.getReturnBusType()));
                                                paymentIntent.putExtra("ReturnProductSKU", String.valueOf(returnJourneyStore.getReturnRouteId()) + " - " + String.valueOf(returnJourneyStore.getReturnRouteTimeId()));
                                            }
                                            else
                                            {
                                                paymentIntent.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardTotalAmount));
                                                paymentIntent.putExtra("OnwardTotalSeat", onwardJourneyStore.getTotalSeat());
                                                paymentIntent.putExtra("OnwardProduct", onwardJourneyStore.getFromCityName() + " To " + onwardJourneyStore.getToCityName());
                                                paymentIntent.putExtra("OnwardCategory", String.valueOf(onwardJourneyStore.getBusType()));
                                                paymentIntent.putExtra("OnwardProductSKU", String.valueOf(onwardJourneyStore.getRouteId()) + " - " + String.valueOf(onwardJourneyStore.getRouteTimeId()));
                                            }
                                            // Any exception while building the intent or starting
                                            // the payment screen is swallowed, leaving the user on
                                            // this screen with paymentInProgress still 1.
                                            startActivity(paymentIntent);
                                            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }
                                    else
                                    {
                                        // An accepted order without a payment URL cannot go on, so
                                        // the status message is shown and the flag is cleared.
                                        paymentInProgress = 0;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                                        builder.setMessage(statusMessage)
                                                .setTitle(getString(R.string.alert))
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                        alert.show();
                                    }
                                }
                                else
                                {
                                    paymentInProgress = 0;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                                    builder.setMessage(statusMessage)
                                            .setTitle(getString(R.string.alert))
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                    alert.show();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The String[] given to execute reaches this method as the same array, so the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {
            return callService((String[]) params);
        }

        /**
         * Runs on the main thread, which is why handleResponse can update views and open dialogs
         * directly.
         */
        @Override
        protected void onPostExecute(Object response)
        {
            handleResponse((String) response);
        }
    }
    /**
     * Leaves without the confirmation that the Cancel button asks for, and without resetting the
     * stored trip type.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }
    /**
     * Prepares the screen. It reads the activity flags and passenger mode, sizes the passenger-row
     * cells by screen diagonal, and loads the journey stores. It seeds every amount, id, date and
     * seat string from them, builds per-seat rows in mode 1, and prefills contact fields from the
     * session. It then starts the default lookup at once if a ten-character phone and a name are
     * already present, and finally wires every button and the phone watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_selection);
        // Installs a process-wide handler for uncaught exceptions, tagged with this activity's
        // name; it replaces any default handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, activityTag));
        sessionStore = new SessionStore(this); settingFlags = sessionStore.getActivityStatus().split(",");
        // Only an exact "0" at index 13 selects mode 0, and any other text selects mode 1. The
        // array must have at least 14 entries for this read.
        if(settingFlags[13].equals("0"))
        {
            passengerMode = 0;
        }
        else
        {
            passengerMode = 1;
        }
        onwardPassengerContainer = (LinearLayout)findViewById(R.id.ll_passenger_detail);
        returnPassengerContainer = (LinearLayout)findViewById(R.id.ll_passenger_detail_r);

        // Estimates the diagonal in inches from pixels and dpi. For example, 1080 by 1920 pixels
        // at 480 dpi gives 2.25 by 4 inches and a diagonal of about 4.59, which picks the second
        // branch.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        double widthDpi = displayMetrics.xdpi;
        double heightDpi = displayMetrics.ydpi;
        double widthInches = width / widthDpi;
        double heightInches = height / heightDpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        // Row heights are raw pixel values: 60 up to 4 inches, 80 up to 5, and 120 up to 6. Larger
        // screens get 80 again, plus a 4-pixel left margin on the age, gender and seat cells.
        if (diagonalInches <= 4)
        {
            nameParams = new LinearLayout.LayoutParams(0, 60, 4);
            ageParams = new LinearLayout.LayoutParams(0, 60, 2);
            genderParams = new LinearLayout.LayoutParams(0, 60, 3);
            seatParams = new LinearLayout.LayoutParams(0, 60, 2);
        }
        else if (diagonalInches <= 5)
        {
            nameParams = new LinearLayout.LayoutParams(0, 80, 4);
            ageParams = new LinearLayout.LayoutParams(0, 80, 2);
            genderParams = new LinearLayout.LayoutParams(0, 80, 3);
            seatParams = new LinearLayout.LayoutParams(0, 80, 2);
        }
        else if (diagonalInches <= 6)
        {
            nameParams = new LinearLayout.LayoutParams(0, 120, 4);
            ageParams = new LinearLayout.LayoutParams(0, 120, 2);
            genderParams = new LinearLayout.LayoutParams(0, 120, 3);
            seatParams = new LinearLayout.LayoutParams(0, 120, 2);
        }
        else
        {
            nameParams = new LinearLayout.LayoutParams(0, 80, 4);
            ageParams = new LinearLayout.LayoutParams(0, 80, 2);
            genderParams = new LinearLayout.LayoutParams(0, 80, 3);
            seatParams = new LinearLayout.LayoutParams(0, 80, 2);
            ageParams.setMargins(4, 0, 0, 0);
            genderParams.setMargins(4, 0, 0, 0);
            seatParams.setMargins(4, 0, 0, 0);
        }
        // The spinner uses item_genderspiner for the closed view and autocomplete_items for the
        // dropdown rows.
        genderAdapter = new ArrayAdapter<String>(this, R.layout.item_genderspiner, genderOptions);
        genderAdapter.setDropDownViewResource(R.layout.autocomplete_items);
        onwardJourneyStore = new BookingPreferences(this); returnJourneyStore = new ReturnBookingPreferences(this); appliedCouponId = 0;
        onwardDetailLabel = (TextView)findViewById(R.id.txtPassengerDetailOnward);
        returnDetailLabel = (TextView)findViewById(R.id.txtPassengerDetailReturn);
        networkChecker = new NetworkChecker(this);
        ImageButton menuButton = (ImageButton)findViewById(R.id.ib_menuButton);
        menuButton.setImageResource(R.drawable.ic_action_back);
        passengerNameField = (EditText)findViewById(R.id.et_Pay_PassengerName);
        phoneField = (EditText)findViewById(R.id.et_Pay_PhoneNo);
        emailField = (EditText)findViewById(R.id.et_Pay_EmailID);
        payableAmountLabel = (TextView)findViewById(R.id.tv_Pay_Amount);
        viewInfoButton = (Button)findViewById(R.id.btn_Pay_ViewInfo);
        termsLink = (TextView)findViewById(R.id.btn_Pay_Terms);
        // The terms label is rendered from HTML as red underlined text and is made clickable
        // further down.
        termsLink.setText(Html.fromHtml("<u><font color='red'>Terms and Conditions</font></u>."), TextView.BufferType.SPANNABLE);
        payNowButton = (Button)findViewById(R.id.btn_Pay_Paynow);
        cancelButton = (Button)findViewById(R.id.btn_Pay_Cancel);
        termsCheckBox = (CheckBox)findViewById(R.id.chk_Pay_AcceptTerms);
        ticketAmountLabel = (TextView)findViewById(R.id.tv_ticket_amount);
        ticketAmountValue = (TextView)findViewById(R.id.tv_ticket_amount_rs);
        discountAmountLabel = (TextView)findViewById(R.id.tv_discount_amount);
        serviceTaxLabel = (TextView)findViewById(R.id.tv_servicetax_amount);
        serviceTaxAmountLabel = (TextView)findViewById(R.id.tv_servicetax_amount_rs);
        discountAmountValue = (TextView)findViewById(R.id.tv_discount_amount_rs);
        couponCodeField = (EditText)findViewById(R.id.et_coupon_code);
        redeemCodeButton = (Button)findViewById(R.id.btn_redeem_code);
        couponCodeLabel = (TextView)findViewById(R.id.tv_coupon_code);
        redeemButton = (Button)findViewById(R.id.btn_redeem);
        discardReturnButton = (Button)findViewById(R.id.btn_discardReturnTrip);
        TextView title = (TextView)findViewById(R.id.txtTitle_Base);
        title.setText(R.string.paymentselectionTitle);
        title.setBackgroundColor(getResources().getColor(R.color.dateColor));
        passengerDetailLabel = (TextView)findViewById(R.id.txtPassengerDetail);
        loginId = sessionStore.getUserId();
        // Every stored type other than 2, including 0 after the return trip is discarded, maps to
        // 1.
        if (sessionStore.getTripType() == 2)
        {
            tripType = 2;
        }
        else
        {
            if(sessionStore.getTripType() == 1)
            {
                tripType = 1;
            }
            else{
                tripType = 1;
            }
        }
        // The round-trip branch seeds both trips: tax settings, include-tax flags, journey ids,
        // seat counts, totals and dates.
        if(sessionStore.getTripType() == 2)
        {
            discardReturnButton.setVisibility(View.VISIBLE); journeyType = 2; onwardServiceTaxPercent = String.valueOf(onwardJourneyStore.getServiceTax()); onwardTaxRoundUp = String.valueOf(onwardJourneyStore.getServiceTaxRoundUp());
            returnServiceTaxPercent = String.valueOf(returnJourneyStore.getReturnServiceTax()); returnTaxRoundUp = String.valueOf(returnJourneyStore.getReturnServiceTaxRoundUp());
            // The starting payable total is the sum of both stored total pays. The first apply
            // reply replaces it.
            onwardIncludeTax = onwardJourneyStore.getIsIncludeTax(); returnIncludeTax = returnJourneyStore.getReturnIsIncludeTax(); onwardJourneyId = onwardJourneyStore.getReferenceNumber(); returnJourneyId = returnJourneyStore.getReturnReferenceNumber(); payableTotal = Double.parseDouble(onwardJourneyStore.getTotalPay()) + Double.parseDouble(returnJourneyStore.getReturnTotalPay());
            onwardSeatCount = onwardJourneyStore.getTotalSeat(); returnSeatCount = returnJourneyStore.getReturnTotalSeat(); onwardTotalAmount = Double.parseDouble(onwardJourneyStore.getTotalPay()); returnTotalAmount = Double.parseDouble(returnJourneyStore.getReturnTotalPay());
            // onwardAmount and returnAmount are snapshots of the stored totals; they are what
            // every later coupon request sends as the trip amounts.
            onwardAmount = onwardTotalAmount; returnAmount = returnTotalAmount; onwardDateParts = sessionStore.getJourneyDate().split("-"); returnDateParts = sessionStore.getReturnDate().split("-");
            // The date parts are rejoined in reverse order, so "a-b-c" becomes "c-b-a".
            onwardDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
            returnDate = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0]; payableAmountLabel.setText("" + payableTotal);
            totalBaseFare = Double.parseDouble(onwardJourneyStore.getTotalBaseFare()) + Double.parseDouble(returnJourneyStore.getReturnTotalBaseFare());
            onwardSeatStrPara = onwardJourneyStore.getSeatDetails(); onwardPassengerDetails = onwardJourneyStore.getSeatDetailsText(); returnSeatStrPara = returnJourneyStore.getReturnSeatDetails(); returnPassengerDetails = returnJourneyStore.getReturnSeatDetailsText();

            // In mode 1, one row of name, age, gender and seat is built per seat for each trip,
            // and each row is added to that trip's container.
            if(passengerMode == 1)
            {
                onwardDetailLabel.setVisibility(View.VISIBLE);
                returnDetailLabel.setVisibility(View.VISIBLE);
                passengerDetailLabel.setVisibility(View.VISIBLE);
                onwardPassengerContainer.setVisibility(View.VISIBLE);
                onwardPassengerRows = new LinearLayout[onwardJourneyStore.getTotalSeat()];
                onwardPassengerNames = new EditText[onwardJourneyStore.getTotalSeat()];
                onwardPassengerAges = new EditText[onwardJourneyStore.getTotalSeat()];
                onwardGenderSpinners = new Spinner[onwardJourneyStore.getTotalSeat()];
                onwardSeatFields = new EditText[onwardJourneyStore.getTotalSeat()];
                // The stored seat names hold one row per seat separated by "|", and the first
                // comma field of each row is the seat name shown in the row.
                String[] rows = onwardJourneyStore.getSeatNames().split("\\|");

                for (int j = 0; j < onwardJourneyStore.getTotalSeat(); j++)
                {
                    String[] parts = rows[j].split(",");
                    onwardPassengerRows[j] = new LinearLayout(activityContext);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    rowParams.setMargins(0, 2, 0, 0);
                    onwardPassengerRows[j].setLayoutParams(rowParams);
                    onwardPassengerRows[j].setOrientation(LinearLayout.HORIZONTAL);
                    onwardPassengerNames[j] = new EditText(activityContext);
                    onwardPassengerNames[j].setLayoutParams(nameParams);
                    onwardPassengerNames[j].setHint("Name");
                    onwardPassengerNames[j].setSingleLine(true);
                    // Names accept letters, digits and spaces only, up to 30 characters.
                    onwardPassengerNames[j].setFilters(new InputFilter[]{
                            nameFilter, new InputFilter.LengthFilter(30)
                    });
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardPassengerNames[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardPassengerNames[j].setGravity(Gravity.CENTER);
                    }
                    onwardPassengerNames[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    onwardPassengerNames[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    // Only the first onward passenger is prefilled with the session name.
                    if(sessionStore.getName().length() > 0 && j == 0){
                        onwardPassengerNames[j].setText(sessionStore.getName());
                    }
                    onwardPassengerRows[j].addView(onwardPassengerNames[j]);
                    onwardPassengerAges[j] = new EditText(activityContext);
                    onwardPassengerAges[j].setLayoutParams(ageParams);
                    onwardPassengerAges[j].setHint("Age");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardPassengerAges[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardPassengerAges[j].setGravity(Gravity.CENTER);
                    }
                    onwardPassengerAges[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    // Ages accept digits only, up to three of them, so the values 0 to 999 can be
                    // typed.
                    onwardPassengerAges[j].setFilters(new InputFilter[]{
                            numberFilter,
                            new InputFilter.LengthFilter(3)
                    });
                    onwardPassengerAges[j].setInputType(InputType.TYPE_CLASS_NUMBER);
                    onwardPassengerAges[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[j].addView(onwardPassengerAges[j]);
                    onwardGenderSpinners[j] = new Spinner(activityContext);
                    onwardGenderSpinners[j].setLayoutParams(genderParams);
                    onwardGenderSpinners[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardGenderSpinners[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardGenderSpinners[j].setGravity(Gravity.CENTER);
                    }
                    onwardGenderSpinners[j].setAdapter(genderAdapter);
                    onwardPassengerRows[j].addView(onwardGenderSpinners[j]);
                    onwardSeatFields[j] = new EditText(activityContext);
                    onwardSeatFields[j].setLayoutParams(seatParams);
                    // The seat cell shows the seat name and is not focusable, so the user cannot
                    // change which seat a row belongs to.
                    onwardSeatFields[j].setText(parts[0]);
                    onwardSeatFields[j].setFocusable(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardSeatFields[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardSeatFields[j].setGravity(Gravity.CENTER);
                    }
                    onwardSeatFields[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    onwardSeatFields[j].setFilters(new InputFilter[]{
                            nameFilter, new InputFilter.LengthFilter(4)
                    });
                    onwardSeatFields[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[j].addView(onwardSeatFields[j]);
                    onwardPassengerContainer.addView(onwardPassengerRows[j]);
                }
                returnPassengerContainer.setVisibility(View.VISIBLE);
                returnPassengerRows = new LinearLayout[returnJourneyStore.getReturnTotalSeat()];
                returnPassengerNames = new EditText[returnJourneyStore.getReturnTotalSeat()];
                returnPassengerAges = new EditText[returnJourneyStore.getReturnTotalSeat()];
                returnGenderSpinners = new Spinner[returnJourneyStore.getReturnTotalSeat()];
                returnSeatFields = new EditText[returnJourneyStore.getReturnTotalSeat()];
                String[] rows1 = returnJourneyStore.getReturnSeatNames().split("\\|");
                for (int j = 0; j < returnJourneyStore.getReturnTotalSeat(); j++)
                {
                    String[] parts = rows1[j].split(",");
                    returnPassengerRows[j] = new LinearLayout(activityContext);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    rowParams.setMargins(0, 2, 0, 0);
                    returnPassengerRows[j].setLayoutParams(rowParams);
                    returnPassengerRows[j].setOrientation(LinearLayout.HORIZONTAL);
                    returnPassengerNames[j] = new EditText(activityContext);
                    returnPassengerNames[j].setLayoutParams(nameParams);
                    returnPassengerNames[j].setHint("Name");
                    returnPassengerNames[j].setSingleLine(true);
                    returnPassengerNames[j].setFilters(new InputFilter[]{
                            nameFilter, new InputFilter.LengthFilter(30)
                    });
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        returnPassengerNames[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        returnPassengerNames[j].setGravity(Gravity.CENTER);
                    }
                    returnPassengerNames[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    returnPassengerNames[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    returnPassengerRows[j].addView(returnPassengerNames[j]);
                    returnPassengerAges[j] = new EditText(activityContext);
                    returnPassengerAges[j].setLayoutParams(ageParams);
                    returnPassengerAges[j].setHint("Age");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        returnPassengerAges[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        returnPassengerAges[j].setGravity(Gravity.CENTER);
                    }
                    returnPassengerAges[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    returnPassengerAges[j].setFilters(new InputFilter[]{
                            numberFilter,
                            new InputFilter.LengthFilter(3)
                    });
                    returnPassengerAges[j].setInputType(InputType.TYPE_CLASS_NUMBER);
                    returnPassengerAges[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    returnPassengerRows[j].addView(returnPassengerAges[j]);
                    returnGenderSpinners[j] = new Spinner(activityContext);
                    returnGenderSpinners[j].setLayoutParams(genderParams);
                    returnGenderSpinners[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        returnGenderSpinners[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        returnGenderSpinners[j].setGravity(Gravity.CENTER);
                    }
                    returnGenderSpinners[j].setAdapter(genderAdapter);
                    returnPassengerRows[j].addView(returnGenderSpinners[j]);
                    returnSeatFields[j] = new EditText(activityContext);
                    returnSeatFields[j].setLayoutParams(seatParams);
                    returnSeatFields[j].setText(parts[0]);
                    returnSeatFields[j].setFocusable(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        returnSeatFields[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        returnSeatFields[j].setGravity(Gravity.CENTER);
                    }
                    returnSeatFields[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    returnSeatFields[j].setFilters(new InputFilter[]{
                            nameFilter, new InputFilter.LengthFilter(4)
                    });
                    returnSeatFields[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    returnPassengerRows[j].addView(returnSeatFields[j]);
                    returnPassengerContainer.addView(returnPassengerRows[j]);
                }
            }
            // Builds returnFareDetails. Each full seat row is followed by its base fare, tax and
            // their sum, for example row "A1,x" with 500 and 25 gives "A1,x,500,25,525.0", and
            // rows are joined with "*".
            String[] rows1 = returnJourneyStore.getReturnSeatNames().split("\\|");
            String[] baseFares1 = returnJourneyStore.getReturnSeatBaseFare().substring(1).split(",");
            String[] taxes1 = returnJourneyStore.getReturnSeatServiceTax().substring(1).split(",");
            for (int j = 0; j < rows1.length; j++)
            {
                double total = Double.valueOf(baseFares1[j]) + Double.valueOf(taxes1[j]);
                if (j == 0)
                {
                    returnFareDetails = rows1[j] + "," + baseFares1[j] + "," + taxes1[j] + "," + total;
                } else {
                    returnFareDetails = returnFareDetails + "*" + rows1[j] + "," + baseFares1[j] + "," + taxes1[j] + "," + total;
                }
            }
            // Builds onwardFareDetails in the same form from the onward store.
            String[] rows = onwardJourneyStore.getSeatNames().split("\\|"); String[] baseFares = onwardJourneyStore.getSeatBaseFare().substring(1).split(",");
            String[] taxes = onwardJourneyStore.getSeatServiceTax().substring(1).split(",");
            for (int j = 0; j < rows.length; j++)
            {
                double total = Double.valueOf(baseFares[j]) + Double.valueOf(taxes[j]);
                if (j == 0)
                {
                    onwardFareDetails = rows[j] + "," + baseFares[j] + "," + taxes[j] + "," + total;
                } else {
                    onwardFareDetails = onwardFareDetails + "*" + rows[j] + "," + baseFares[j] + "," + taxes[j] + "," + total;
                }
            }
        }
        else
        {
            // The one-way branch seeds only the onward fields; the return amounts are set to 0.0,
            // the return ids and dates to "", and the return tax values to numeric text for the
            // later parse.
            journeyType = 1;
            onwardIncludeTax = onwardJourneyStore.getIsIncludeTax(); returnIncludeTax = 0; onwardJourneyId = onwardJourneyStore.getReferenceNumber(); returnJourneyId = "";
            onwardSeatStrPara = onwardJourneyStore.getSeatDetails(); returnServiceTaxPercent = "0.0"; returnTaxRoundUp = "0"; returnSeatStrPara = ""; returnPassengerDetails = "";
            onwardPassengerDetails = onwardJourneyStore.getSeatDetailsText(); onwardTotalAmount = Double.parseDouble(onwardJourneyStore.getTotalPay());
            onwardAmount = onwardTotalAmount; returnTotalAmount = 0.0; returnAmount = returnTotalAmount;
            onwardDateParts = sessionStore.getJourneyDate().split("-"); onwardDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0]; returnDate = "";
            payableTotal = Double.parseDouble(onwardJourneyStore.getTotalPay());
            onwardSeatCount = onwardJourneyStore.getTotalSeat(); onwardServiceTaxPercent = String.valueOf(onwardJourneyStore.getServiceTax());
            onwardTaxRoundUp = String.valueOf(onwardJourneyStore.getServiceTaxRoundUp()); payableAmountLabel.setText("" + payableTotal);
            totalBaseFare = Double.parseDouble(onwardJourneyStore.getTotalBaseFare());

            // Mode 1 builds one onward row per seat, exactly as in the round-trip branch.
            if(passengerMode == 1)
            {
                passengerDetailLabel.setVisibility(View.VISIBLE);
                onwardPassengerContainer.setVisibility(View.VISIBLE);
                onwardPassengerRows = new LinearLayout[onwardJourneyStore.getTotalSeat()];
                onwardPassengerNames = new EditText[onwardJourneyStore.getTotalSeat()];
                onwardPassengerAges = new EditText[onwardJourneyStore.getTotalSeat()];
                onwardGenderSpinners = new Spinner[onwardJourneyStore.getTotalSeat()];
                onwardSeatFields = new EditText[onwardJourneyStore.getTotalSeat()];
                String[] rows = onwardJourneyStore.getSeatNames().split("\\|");

                for (int j = 0; j < onwardJourneyStore.getTotalSeat(); j++)
                {
                    String[] parts = rows[j].split(",");
                    onwardPassengerRows[j] = new LinearLayout(activityContext);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    rowParams.setMargins(0, 2, 0, 0);
                    onwardPassengerRows[j].setLayoutParams(rowParams);
                    onwardPassengerRows[j].setOrientation(LinearLayout.HORIZONTAL);
                    onwardPassengerNames[j] = new EditText(activityContext);
                    onwardPassengerNames[j].setLayoutParams(nameParams);
                    onwardPassengerNames[j].setHint("Name");
                    onwardPassengerNames[j].setSingleLine(true);
                    onwardPassengerNames[j].setFilters(new InputFilter[]{
                            nameFilter, new InputFilter.LengthFilter(30)
                    });
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardPassengerNames[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardPassengerNames[j].setGravity(Gravity.CENTER);
                    }
                    onwardPassengerNames[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    onwardPassengerNames[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if(sessionStore.getName().length() > 0 && j == 0){
                        onwardPassengerNames[j].setText(sessionStore.getName());
                    }
                    onwardPassengerRows[j].addView(onwardPassengerNames[j]);
                    onwardPassengerAges[j] = new EditText(activityContext);
                    onwardPassengerAges[j].setLayoutParams(ageParams);
                    onwardPassengerAges[j].setHint("Age");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardPassengerAges[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardPassengerAges[j].setGravity(Gravity.CENTER);
                    }
                    onwardPassengerAges[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    onwardPassengerAges[j].setFilters(new InputFilter[]{
                            numberFilter,
                            new InputFilter.LengthFilter(3)
                    });
                    onwardPassengerAges[j].setInputType(InputType.TYPE_CLASS_NUMBER);
                    onwardPassengerAges[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[j].addView(onwardPassengerAges[j]);
                    onwardGenderSpinners[j] = new Spinner(activityContext);
                    onwardGenderSpinners[j].setLayoutParams(genderParams);
                    onwardGenderSpinners[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardGenderSpinners[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardGenderSpinners[j].setGravity(Gravity.CENTER);
                    }
                    onwardGenderSpinners[j].setAdapter(genderAdapter);
                    onwardPassengerRows[j].addView(onwardGenderSpinners[j]);
                    onwardSeatFields[j] = new EditText(activityContext);
                    onwardSeatFields[j].setLayoutParams(seatParams);
                    onwardSeatFields[j].setText(parts[0]);
                    onwardSeatFields[j].setFocusable(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        onwardSeatFields[j].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    else
                    {
                        onwardSeatFields[j].setGravity(Gravity.CENTER);
                    }
                    onwardSeatFields[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    onwardSeatFields[j].setFilters(new InputFilter[]{
                            nameFilter, new InputFilter.LengthFilter(4)
                    });
                    onwardSeatFields[j].setBackgroundColor(getResources().getColor(android.R.color.white));
                    onwardPassengerRows[j].addView(onwardSeatFields[j]);
                    onwardPassengerContainer.addView(onwardPassengerRows[j]);
                }
            }
            // Builds onwardFareDetails for the one-way trip in the same "*"-joined form.
            String[] rows = onwardJourneyStore.getSeatNames().split("\\|"); String[] baseFares = onwardJourneyStore.getSeatBaseFare().substring(1).split(",");
            String[] taxes = onwardJourneyStore.getSeatServiceTax().substring(1).split(",");
            for (int j = 0; j < rows.length; j++)
            {
                double total = Double.valueOf(baseFares[j]) + Double.valueOf(taxes[j]);
                if (j == 0)
                {
                    onwardFareDetails = rows[j] + "," + baseFares[j] + "," + taxes[j] + "," + total;
                }
                else {
                    onwardFareDetails = onwardFareDetails + "*" + rows[j] + "," + baseFares[j] + "," + taxes[j] + "," + total;
                }
            }
        }
        // Contact fields are prefilled from the session. A stored ten-character phone lets the
        // check below start the lookup straight away.
        phoneField.setText(sessionStore.getPhone()); emailField.setText(sessionStore.getEmail());

        // The single contact-name field is made visible in mode 0; in mode 1, the first passenger
        // row supplies the name.
        if(passengerMode == 0){
            passengerNameField.setVisibility(View.VISIBLE);
        }
        if(sessionStore.getName().length() > 0)
        {
            passengerNameField.setText(sessionStore.getName());
        }
        // The lookup starts on open only when the phone has exactly ten characters and a name is
        // present. Otherwise the user is asked for a name, or nothing happens until the phone
        // watcher fires.
        if (phoneField.getText().toString().length() > 0 && phoneField.getText().toString().length() == 10)
        {
            if(passengerMode == 1) {
                // In mode 1, the first passenger's name is copied into the contact field, because
                // the requests read the name from passengerNameField.
                if (onwardPassengerNames[0].getText().toString().length() <= 0) {
                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.PleaseEnterName));
                } else {
                    passengerNameField.setText(onwardPassengerNames[0].getText().toString());
                    fetchDefaultCoupon();
                }
            } else if (passengerNameField.getText().toString().length() <= 0) {
                DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.PleaseEnterName));
            } else {
                fetchDefaultCoupon();
            }
        }
        // Places the cursor after any prefilled name.
        passengerNameField.setSelection(passengerNameField.getText().length());
        termsLink.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent me = new Intent(getApplicationContext(), TermsConditionActivity.class);
                startActivity(me);
            }
        });
        // The watcher restarts the request chain each time the phone text reaches ten characters.
        // This is also how the error paths that clear the phone get the user to retry.
        phoneField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s){
                // Only a trimmed length of exactly ten triggers the lookup, so an eleventh
                // character does nothing.
                if(s.toString().trim().length() == 10)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The assert does not run by default on Android, so a null manager fails on
                    // the next line instead.
                    assert imm != null;
                    imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0);
                    if (networkChecker.isConnected()) {
                        if (passengerMode == 1) {
                            if (onwardPassengerNames[0].getText().toString().length() > 0) {
                                passengerNameField.setText(onwardPassengerNames[0].getText().toString());
                                fetchDefaultCoupon();
                            } else {
                                DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.PleaseEnterName));
                            }
                        } else {
                            if (passengerNameField.getText().toString().length() > 0) {
                                fetchDefaultCoupon();
                            } else {
                                DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.PleaseEnterName));
                            }
                        }
                    } else {
                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.checkyournetConnction));
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                               int before, int count) {

            }
        });
        // Shows a read-only summary built from the stored journey data. Its totals are the stored
        // figures, not the coupon-adjusted amounts on screen.
        viewInfoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                AlertDialog alert = null; AlertDialog.Builder builder = null;
                if (sessionStore.getTripType() == 2)
                {
                    String[] rows = onwardJourneyStore.getSeatNames().split("\\|");
                    StringBuilder seatList1 = new StringBuilder();

                    // Keeps only the first comma field of each "|" row, so "A1,x|A2,y" becomes
                    // "A1|A2".
                    for (int j = 0; j < rows.length; j++)
                    {
                        String[] parts = rows[j].split(",");

                        if (j == 0) {
                            seatList1 = new StringBuilder(parts[0]);
                        } else {
                            seatList1.append("|").append(parts[0]);
                        }
                    }
                    String[] rows1 = returnJourneyStore.getReturnSeatNames().split("\\|");
                    StringBuilder seatList2 = new StringBuilder();

                    for (int j = 0; j < rows1.length; j++)
                    {
                        String[] parts1 = rows1[j].split(",");
                        if (j == 0) {
                            seatList2 = new StringBuilder(parts1[0]);

                        } else {
                            seatList2.append("|").append(parts1[0]);
                        }
                    }

                    String ticketDetails = "\t*Onward Journey*\n\n" + sessionStore.getFromCityName() + " To " + sessionStore.getToCityName() + "\nJourney Date: \t" + sessionStore.getJourneyDate() + "\nDeparture Time: \t" + onwardJourneyStore.getCityTime() + "\nArrival Time: \t" + onwardJourneyStore.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourneyStore.getTotalSeat() + "\nSeat List: \t" + seatList1 + "\nBase Fare: \t" + onwardJourneyStore.getTotalBaseFare() + "\nGST: \t" + onwardJourneyStore.getTotalServiceTax() + "\nTotal Amount: \t" + onwardJourneyStore.getTotalPay();

                    ticketDetails = ticketDetails + "\n\n" + "\t*Return Journey*\n\n" + sessionStore.getToCityName() + " To " + sessionStore.getFromCityName() + "\nJourney Date: \t" + sessionStore.getReturnDate() + "\nDeparture Time: \t" + returnJourneyStore.getReturnCityTime() + "\nArrival Time: \t" + returnJourneyStore.getReturnArrivalTime() + "\nTotal Passenger: \t" + returnJourneyStore.getReturnTotalSeat() + "\nSeat List: \t" + seatList2 + "\nBase Fare: \t" + returnJourneyStore.getReturnTotalBaseFare() + "\nGST: \t" + returnJourneyStore.getReturnTotalServiceTax() + "\nTotal Amount: \t" + returnJourneyStore.getReturnTotalPay();
                    builder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                    builder.setTitle("Journey Information");
                    builder.setMessage(ticketDetails).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    alert = builder.create();
                    alert.show();
                }
                else {

                    String[] rows = onwardJourneyStore.getSeatNames().split("\\|");
                    StringBuilder seatList1 = new StringBuilder();
                    for (int j = 0; j < rows.length; j++)
                    {
                        String[] parts = rows[j].split(",");
                        if (j == 0) {
                            seatList1 = new StringBuilder(parts[0]);
                        } else {
                            seatList1.append("|").append(parts[0]);
                        }
                    }
                    String ticketDetails = "\t*Onward Journey*\n\n" + sessionStore.getFromCityName() + " TO " + sessionStore.getToCityName() + "\nJourney Date: \t" + sessionStore.getJourneyDate() + "\nDeparture Time: \t" + onwardJourneyStore.getCityTime() + "\nArrival Time: \t" + onwardJourneyStore.getArrivalTime() + "\nTotal Passenger: \t" + onwardJourneyStore.getTotalSeat() + "\nSeat List: \t" + seatList1 + "\nBase Fare: \t" + onwardJourneyStore.getTotalBaseFare() + "\nGST: \t" + onwardJourneyStore.getTotalServiceTax() + "\nTotal Amount: \t" + onwardJourneyStore.getTotalPay();
                    builder = new AlertDialog.Builder(PaymentSelectionActivity.this);
                    builder.setTitle("Journey Information");
                    builder.setMessage(ticketDetails).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    alert = builder.create();
                    alert.show();
                }
            }
        });
        // Asks for confirmation before dropping the return trip.
        discardReturnButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog = new Dialog(PaymentSelectionActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.exitdialog);
                dialog.setCancelable(false);
                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                title.setText(getResources().getString(R.string.discardreturntripdialog));
                Button positive = (Button) dialog.findViewById(R.id.btnPositive);
                Button negative = (Button) dialog.findViewById(R.id.btnNegative);
                positive.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.cancel();
                        // Sets the trip type to 0 and relaunches this screen, so the new
                        // instance's onCreate takes the one-way branch and recomputes every total
                        // for the onward trip only.
                        sessionStore.setTripType(0);
                        Intent fs = new Intent(getApplicationContext(), PaymentSelectionActivity.class);
                        startActivity(fs);
                        finish();
                        try
                        {
                            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Reveals the coupon entry field and button, hides this button and focuses the field.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                couponCodeField.setVisibility(View.VISIBLE);
                redeemCodeButton.setVisibility(View.VISIBLE);
                redeemButton.setVisibility(View.GONE);
                couponCodeLabel.setText(R.string.RedeemYourCouponCode);
                couponCodeField.requestFocus();
            }
        });
        // Applies a typed coupon code directly, skipping the default lookup. It sends the
        // passenger details as they currently stand and only updates the totals, with no
        // confirmation step.
        redeemCodeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // These fallbacks fill the phoneNumber and email fields only; the checks below
                // read the input fields themselves.
                if (phoneField.getText().toString().length() <= 0)
                {
                    phoneNumber = sessionStore.getPhone();
                }
                else
                {
                    phoneNumber = phoneField.getText().toString();
                }

                if (emailField.getText().toString().length() <= 0)
                {
                    email = sessionStore.getEmail();
                }
                else
                {
                    email = emailField.getText().toString();
                }

                if (couponCodeField.getText().toString().trim().length() <= 0)
                {
                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.enterCouponCode));
                }
                else
                {
                    // Checks run in order: code present, then phone or email present, then email
                    // present, then phone present, then phone of exactly ten digits, then email
                    // format, then network. The first failure shows its message and stops.
                    if (phoneField.getText().toString().length() <= 0 && emailField.getText().toString().length() <= 0)
                    {
                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.FillDetails));
                    }
                    else
                    {
                        if (emailField.getText().toString().length() <= 0)
                        {
                            DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.enterEmail));
                        }
                        else
                        {
                            if (phoneField.getText().toString().length() <= 0)
                            {
                                DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.enterMobail));
                            }
                            else
                            {
                                if (!phoneField.getText().toString().matches("^[0-9]{10}$"))
                                {
                                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validMobileNo));
                                }
                                else
                                {
                                    // This check accepts letters, digits, dot, underscore and
                                    // hyphen before @, then a domain, one or more dots, and a tail
                                    // of letters, digits, dots or hyphens.
                                    if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+"))
                                    {
                                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validEmail));
                                    }
                                    else
                                    {
                                        if (!networkChecker.isConnected())
                                        {
                                            DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.checkyournetConnction));
                                        }
                                        else
                                        {
                                            payNowButton.setEnabled(false);
                                            // Setting couponMessageShown to 1 makes the reply show
                                            // CouponMsg, and setting paymentInProgress to 0 keeps
                                            // the reply from opening the confirmation dialog.
                                            couponMessageShown = 1; paymentInProgress = 0;
                                            try
                                            {
                                                progressDialog = new ProgressDialog(PaymentSelectionActivity.this);
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.setMessage(getResources().getString(R.string.LoadingPleaseWait));
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                            }
                                            catch (Exception ex)
                                            {
                                            }
                                            appliedCouponCode = couponCodeField.getText().toString().trim();
                                            // Uses the same apply request as the chain, but with
                                            // the typed code; the amounts are still the unchanged
                                            // store totals.
                                            new PaymentSelectionActivity.ServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"ApplyDiscountCoupon", requestBuilder.buildApplyDiscountCouponRequest(loginId, appliedCouponCode, emailField.getText().toString(), onwardIncludeTax, returnIncludeTax, tripType, phoneField.getText().toString(), onwardSeatCount, onwardAmount, onwardJourneyId, returnJourneyId, customerPhone, returnSeatCount, returnAmount, "", "", onwardPassengerDetails, returnPassengerDetails, Double.valueOf(onwardServiceTaxPercent), Double.valueOf(returnServiceTaxPercent), onwardTaxRoundUp, returnTaxRoundUp)});
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Validates the form and then restarts the whole chain through fetchDefaultCoupon with
        // paymentInProgress set to 1, so the apply reply goes on to the confirmation, the holds
        // and the order.
        payNowButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(networkChecker.isConnected()) {
                    // In mode 1, every passenger must have a non-blank name and age. The first
                    // missing value shows a message and returns before any flag changes.
                    if(passengerMode == 1) {
                        if (sessionStore.getTripType() == 2) {
                            for (int j = 0; j < onwardJourneyStore.getTotalSeat(); j++) {
                                if (onwardPassengerNames[j].getText().toString().trim().length() > 0) {
                                    if (onwardPassengerAges[j].getText().toString().trim().length() > 0) {
                                        // j equal to 0 restarts each string, so a second attempt
                                        // does not append to the values from an earlier one.
                                        if (j == 0) {
                                            onwardAgesText = onwardPassengerAges[j].getText().toString();
                                            onwardNamesText = onwardPassengerNames[j].getText().toString();
                                        } else {
                                            onwardAgesText = onwardAgesText + "," + onwardPassengerAges[j].getText().toString();
                                            onwardNamesText = onwardNamesText + "," + onwardPassengerNames[j].getText().toString();
                                        }
                                    } else {
                                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validAge));
                                        return;
                                    }
                                } else {
                                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validName));
                                    return;
                                }
                            }
                            for (int j = 0; j < returnJourneyStore.getReturnTotalSeat(); j++) {
                                if (returnPassengerNames[j].getText().toString().trim().length() > 0) {
                                    if (returnPassengerAges[j].getText().toString().trim().length() > 0) {
                                        if (j == 0) {
                                            returnAgesText = returnPassengerAges[j].getText().toString();
                                            returnNamesText = returnPassengerNames[j].getText().toString();
                                        } else {
                                            returnAgesText = returnAgesText + "," + returnPassengerAges[j].getText().toString();
                                            returnNamesText = returnNamesText + "," + returnPassengerNames[j].getText().toString();
                                        }
                                    } else {
                                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validAge));
                                        return;
                                    }
                                } else {
                                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validName));
                                    return;
                                }
                            }
                        } else {
                            for (int j = 0; j < onwardJourneyStore.getTotalSeat(); j++) {
                                if (onwardPassengerNames[j].getText().toString().trim().length() > 0) {
                                    if (onwardPassengerAges[j].getText().toString().trim().length() > 0) {
                                        if (j == 0) {
                                            onwardAgesText = onwardPassengerAges[j].getText().toString();
                                            onwardNamesText = onwardPassengerNames[j].getText().toString();
                                        } else {
                                            onwardAgesText = onwardAgesText + "," + onwardPassengerAges[j].getText().toString();
                                            onwardNamesText = onwardNamesText + "," + onwardPassengerNames[j].getText().toString();
                                        }
                                    } else {
                                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validAge));
                                        return;
                                    }
                                } else {
                                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.validName));
                                    return;
                                }
                            }
                        }
                        // Rebuilds the seat strings from the spinners and also fills the gender
                        // strings. The default-coupon step rebuilds the seat strings again, but it
                        // keeps these genders.
                        onwardPassengerDetails = "";
                        returnPassengerDetails = "";
                        onwardSeatList = "";
                        returnSeatList = "";
                        onwardGenders = "";
                        returnGenders = "";
                        if (sessionStore.getTripType() == 2) {
                            String[] rows = onwardJourneyStore.getSeatNames().split("\\|");
                            String[] baseFares = onwardJourneyStore.getSeatBaseFare().substring(1).split(",");
                            String[] taxes = onwardJourneyStore.getSeatServiceTax().substring(1).split(",");
                            for (int j = 0; j < rows.length; j++) {
                                double total = Double.valueOf(baseFares[j]) + Double.valueOf(taxes[j]);
                                String[] parts = rows[j].split(",");
                                if (j == 0) {
                                    onwardPassengerDetails = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                    onwardGenders = onwardGenderSpinners[j].getSelectedItem().toString();
                                } else {
                                    onwardPassengerDetails = onwardPassengerDetails + "#" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = onwardSeatList + "|" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                    onwardGenders = onwardGenders + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                }
                            }
                            String[] rows1 = returnJourneyStore.getReturnSeatNames().split("\\|");
                            String[] baseFares1 = returnJourneyStore.getReturnSeatBaseFare().substring(1).split(",");
                            String[] taxes1 = returnJourneyStore.getReturnSeatServiceTax().substring(1).split(",");
                            for (int j = 0; j < returnJourneyStore.getReturnTotalSeat(); j++) {
                                double total = Double.valueOf(baseFares1[j]) + Double.valueOf(taxes1[j]);
                                String[] parts = rows1[j].split(",");
                                if (j == 0) {
                                    returnPassengerDetails = parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString() + "," + baseFares1[j] + "," + taxes1[j] + "," + total;
                                    returnSeatList = parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString();
                                    returnGenders = returnGenderSpinners[j].getSelectedItem().toString();
                                } else {
                                    returnPassengerDetails = returnPassengerDetails + "#" + parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString() + "," + baseFares1[j] + "," + taxes1[j] + "," + total;
                                    returnSeatList = returnSeatList + "|" + parts[0] + "," + returnGenderSpinners[j].getSelectedItem().toString();
                                    returnGenders = returnGenders + "," + returnGenderSpinners[j].getSelectedItem().toString();
                                }
                            }
                        } else {
                            returnPassengerDetails = "";
                            String[] rows = onwardJourneyStore.getSeatNames().split("\\|");
                            String[] baseFares = onwardJourneyStore.getSeatBaseFare().substring(1).split(",");
                            String[] taxes = onwardJourneyStore.getSeatServiceTax().substring(1).split(",");
                            for (int j = 0; j < onwardJourneyStore.getTotalSeat(); j++) {
                                double total = Double.valueOf(baseFares[j]) + Double.valueOf(taxes[j]);
                                String[] parts = rows[j].split(",");
                                if (j == 0) {
                                    onwardPassengerDetails = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                    onwardGenders = onwardGenderSpinners[j].getSelectedItem().toString();
                                } else {
                                    onwardPassengerDetails = onwardPassengerDetails + "#" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString() + "," + baseFares[j] + "," + taxes[j] + "," + total;
                                    onwardSeatList = onwardSeatList + "|" + parts[0] + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                    onwardGenders = onwardGenders + "," + onwardGenderSpinners[j].getSelectedItem().toString();
                                }
                            }
                        }
                    }
                    // An exact "0" at flag index 5 sends the user to DisabledActivity instead of
                    // continuing.
                    if (settingFlags[5].equals("0")) {
                        Intent hs = new Intent(getApplicationContext(), DisabledActivity.class);
                        startActivity(hs);
                    } else {
                        if (passengerNameField.getText().toString().length() <= 0 || phoneField.getText().toString().length() <= 0 || emailField.getText().toString().length() <= 0) {
                            DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.fillDetails));
                        } else {
                            // Uses the same strict email pattern as fetchDefaultCoupon, so an
                            // address that passes here also passes there.
                            if (!emailField.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                                emailField.setError(getResources().getString(R.string.validEmail));
                            } else {

                                if (!phoneField.getText().toString().matches("^[0-9]{10}$")) {
                                    phoneField.setError(getResources().getString(R.string.validMobileNo));
                                } else {
                                    // Nothing starts until the terms box is ticked.
                                    if (termsCheckBox.isChecked()) {
                                        // The flag is set before the chain starts so that the
                                        // apply reply knows to open the confirmation. Pay Now is
                                        // disabled until that reply comes back with a positive
                                        // total.
                                        paymentInProgress = 1; payNowButton.setEnabled(false);
                                        // A typed coupon code takes priority; otherwise the
                                        // default code already found is applied again.
                                        if(couponCodeField.getText().toString().trim().length() > 0)
                                        {
                                            appliedCouponCode = couponCodeField.getText().toString().trim();
                                        }
                                        else{
                                            appliedCouponCode = defaultCouponCode;
                                        }
                                        fetchDefaultCoupon();
                                    }
                                    else{
                                        DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.agreeTandC));
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    DialogHelper.showMessage(PaymentSelectionActivity.this,getResources().getString(R.string.checkyournetConnction));
                }
            }
        });
        // Asks for confirmation before abandoning the booking.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog = new Dialog(PaymentSelectionActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.exitdialog);
                dialog.setCancelable(false);
                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                title.setText(getResources().getString(R.string.canceltransaction));
                Button positive = (Button) dialog.findViewById(R.id.btnPositive);
                Button negative = (Button) dialog.findViewById(R.id.btnNegative);
                positive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        dialog.cancel();
                        // Resets the stored trip type and opens SelectJourneyActivity with a
                        // cleared task, so Back cannot return to this screen.
                        sessionStore.setTripType(0);
                        Intent ss = new Intent(getApplicationContext(), SelectJourneyActivity.class);
                        ss.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(ss);
                        finish();
                    }
                });
                negative.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // The header button closes the screen with the reverse slide animation and leaves the
        // stored trip type unchanged.
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                try {
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Runs after onCreate, which has already filled settingFlags. An exact "0" at index 1 opens
     * DisabledActivity and closes this screen each time it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(settingFlags[1].equals("0")){
            Intent hs = new Intent(getApplicationContext(), DisabledActivity.class);
            startActivity(hs);
            finish();
        }
    }
}
