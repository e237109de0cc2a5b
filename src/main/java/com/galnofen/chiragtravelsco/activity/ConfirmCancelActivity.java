/*
 * Drives the screen where a user reviews a booked trip and cancels it, either whole or seat by
 * seat, for a one-way or a two-leg booking. onCreate reads the booking from the launching intent's
 * extras, fills the fare and refund views and wires every button. The handlers start ServiceTask
 * instances, which post a SOAP request off the main thread and route the XML reply through
 * handleResponse by request type. Each parse method copies tags from a reply into activity fields
 * that the handler reads right after, so a parse call must come before those reads. Partial
 * cancellation takes two rounds: a details request fills parallel arrays, and a confirm request is
 * built from them.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.crypto.CipherUtil;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity for confirming a cancellation request, showing cancellation policy
 * and handling onward/return trip selections and partial cancellations.
 */
public class ConfirmCancelActivity extends BaseActivity {

    // Navigation / flow
    private String fromActivity = "";
    /**
     * Set only by parseStatusMessage from a ConfirmCancellation reply. A value of 1 makes both
     * back paths restart at SelectJourneyActivity, and makes that reply's handler show the refund
     * and ticket status instead of the raw status message.
     */
    private int statusCodeMain = 0;
    private int userId;
    /**
     * Intent extras read once in onCreate. When the screen starts without extras this is null,
     * journeyType stays 0 and none of the trip fields below are loaded.
     */
    private Bundle extras;
    /**
     * Read from the "NojourneyType" extra. 1 loads the single-trip extras; 2 also loads the
     * r_-prefixed extras of the second leg and reveals its views. Any other value loads nothing,
     * and every branch keyed on 1 or 2 is skipped.
     */
    private int journeyType;

    // Onward trip data
    private int sourceCityId;
    private int destCityId;
    private String journeyDate;
    private String subRoute;
    private String seatNames;
    /**
     * Full refund for the onward leg as passed in the extras. The partial flow shows server
     * amounts in the views but leaves this field as it is, and the whole-leg confirm request is
     * built from it.
     */
    private double refundAmount;
    private String refundPercent;
    /**
     * Built with String.valueOf over Bundle.getInt, so a missing or non-int "PNRNo" extra gives
     * the text "0" rather than null.
     */
    private String pnrNo;
    private String orderDetailId;
    private String orderId;
    private String custName;
    private String custMobile;
    private String payPnr;
    private String pnrAmount;
    private String onwardPnrAmount;
    /**
     * Passenger count of the onward leg; a count of 1 on a one-way trip, or on both legs of a
     * two-way trip, hides partial cancellation.
     */
    private int totalPax;
    /**
     * Comma-separated seat list of a one-way trip; split into onwardSeats in onCreate, one
     * checkbox per entry.
     */
    private String seatString11;
    /**
     * Comma-separated onward seat list of a two-way trip, used in place of seatString11.
     */
    private String seatString0;

    // Return trip data
    private int returnSourceCityId;
    private int returnDestCityId;
    private String returnJourneyDate;
    private String returnSubRoute;
    private String returnSeatNames;
    private String returnPnrAmount;
    /**
     * Read from the "r_OrderAmount" extra on two-way trips.
     */
    private double returnOrderAmount;
    private double returnRefundAmount;
    private String returnRefundPercent;
    /**
     * Starts as an empty string and is replaced by the text of the "r_PNRNo" extra only on two-way
     * trips.
     */
    private String returnPnrNo = "";
    private String returnOrderDetailId = "";
    private String returnOrderId;
    private int returnTotalPax;
    /**
     * Comma-separated return seat list of a two-way trip; split into returnSeats, one checkbox per
     * entry.
     */
    private String seatString1;

    // Seat selection
    private String[] onwardSeats;
    private String[] returnSeats;
    /**
     * Comma-joined labels of the ticked seats, rebuilt on each Load or Confirm click in partial
     * mode. Whether each one is empty decides which request builder is used and, later, which legs
     * the result text in parseConfirmCancellation describes.
     */
    private String onwardSelected = "";
    private String returnSelected = "";
    private int count = 0;
    private int onwardFlag = 0;
    /**
     * Becomes 1 when Confirm is pressed in partial mode, so the next PartialCancellationDetails
     * reply also opens the cancel dialog. Load leaves it untouched; it returns to 0 on an empty
     * reply or when that dialog is declined.
     */
    private int partialConfirmRequested = 0;

    // Status
    private int statusCode;
    /**
     * Status of a PartialCancellationDetails reply; a value above 0 lets the seat arrays be parsed
     * and shown, otherwise cancelStatusMessage is shown in an alert.
     */
    private int cancelStatusCode;
    private String cancelStatusMessage;
    /**
     * Filled by parseStatusMessage and shown as the result text when a full cancellation reply
     * does not report status 1.
     */
    private String statusMessage = "";
    /**
     * Shared by parseStatusCode and parsePolicyStatus; it holds the StatusMessage of whichever of
     * those replies was parsed last.
     */
    private String messageText;
    /**
     * Policy reply Status kept as text; only "1", compared ignoring case, counts as success and
     * loads the policy page.
     */
    private String statusFlag;
    /**
     * Both refund texts start empty so the status line built after a full cancellation still has
     * text to concatenate when the reply lacks them.
     */
    private String refundStatusMsg = "";
    private String statusMsg = "";

    // Email
    private String email;

    // UI - Main toggles
    private Button confirmButton;
    private Button loadButton;
    private TextView cancelMsgView;
    private TextView messageView;

    // UI - Checkboxes and seat layouts
    private CheckBox termsCheck;
    private CheckBox partialCancelCheck;
    private CheckBox onwardTripCheck;
    private CheckBox returnTripCheck;
    private LinearLayout onwardSeatLayout;
    private LinearLayout returnSeatLayout;
    private LinearLayout seatLayout;
    private LinearLayout onwardCheckLayout;
    private LinearLayout returnCheckLayout;

    // UI - Policy
    private WebView webView;
    private Button policyButton;
    private Button policyCloseButton;
    private LinearLayout policyLayout;
    private TextView termsText;
    /**
     * Policy HTML filled by parseCancellationPolicy; it is loaded into the WebView both when the
     * panel opens and when the reply arrives.
     */
    private String policyHtml = "";
    /**
     * Becomes true once a policy reply with status "1" is shown, after which opening the panel
     * sends no further request.
     */
    private boolean policyLoaded = false;

    // UI - Onward details
    private TextView pnrView;
    private TextView pnrFixView;
    private TextView subRouteView;
    private TextView subRouteFixView;
    private TextView paxView;
    private TextView paxFixView;
    private TextView journeyDateView;
    private TextView journeyDateFixView;
    private TextView seatNamesView;
    private TextView seatNamesFixView;
    private TextView totalFareView;
    private TextView refundAmountView;
    private TextView totalFareFixView;
    private TextView refundAmountFixView;
    private TextView onwardTripButton;

    private TextView refundTotalFixView;
    private TextView refundTotalView;
    private TableRow totalRow;
    private View dividerView;
    private TextView returnTripButton;

    // UI - Return details
    private TextView returnSubRouteView;
    private TextView returnSubRouteFixView;
    private TextView returnPaxView;
    private TextView returnPaxFixView;
    private TextView returnJourneyDateView;
    private TextView returnJourneyDateFixView;
    private TextView returnSeatNamesView;
    private TextView returnSeatNamesFixView;
    private TextView returnTotalFareView;
    private TextView returnRefundAmountView;
    private TextView returnTotalFareFixView;
    private TextView returnRefundAmountFixView;
    private TextView returnPnrView;
    private TextView returnPnrFixView;

    // Confirmed cancellation results
    private String confirmMessage;
    /**
     * Reset to empty on every parse; whether it holds text tells parseConfirmCancellation whether
     * the next element belongs to the onward or the return leg.
     */
    private String newPNRNO;
    private String newReturnPNRNO;
    /**
     * Refund text of the first leg in the confirm reply, kept as the server sent it rather than
     * formatted.
     */
    private String refundAmount2;
    private String returnRefundAmount2;
    private String onwardMessage;
    private String returnMessage;
    /**
     * TicketPrint text of the partial confirm reply; non-empty text offers a View Ticket button
     * that forwards it.
     */
    private String ticketPrint;

    // UI - Confirm cancel seat checkboxes
    private CheckBox[] onwardSeatChecks;
    private CheckBox[] returnSeatChecks;

    // Progress and utilities
    private ProgressDialog progressDialog;
    /**
     * Shared by the yes/no and result dialogs; the button listeners cancel whichever dialog was
     * assigned last.
     */
    private Dialog dialog;
    /**
     * Comma-split values from SessionStore.getActivityStatus. Only index 12 is read here, where
     * "0" hides partial cancellation and registers no handler for it.
     */
    private String configValues[];

    // Cancel details to pass to API
    private String cancelPnrs;
    private String cancelOrderIds;
    private String cancelOrderDetailIds;
    private String cancelRefundAmounts;
    private String cancelRequestData;
    /**
     * MD5 hex of a leg's PNR, order ID, order detail ID and refund joined by "|", with
     * CipherUtil.ENCRYPTED_DATA appended; two legs are comma-joined into cancelRequestData.
     */
    private String onwardHash;
    private String returnHash;

    // Partial cancellation details
    private String[] cancelSeatList;
    private String[] refundAmounts;
    private String[] mOrderIds;
    private String[] refundPercents;
    /**
     * An int array, so a slot whose CustID is missing or non-numeric holds 0 rather than null.
     */
    private int[] custIds;
    private String[] pnrs;
    private String[] orderIds;
    private String[] orderDetailIds;

    // Date formatting
    private SimpleDateFormat parseFormat;
    private SimpleDateFormat displayFormat;
    /**
     * At most two decimals and no trailing zeros: 150.0 shows as "150", 123.456 as "123.46".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#.##");

    // Stores and networking
    private SessionStore sessionStore;
    /**
     * Supplies the comma-separated config string and stores the ticket print text before
     * TicketPrintActivity opens.
     */
    private SessionStore prefStore;
    private SoapRequests requestBuilder = new SoapRequests();
    private ApiClient apiClient = new ApiClient();

    /**
     * Passed to CrashHandler so uncaught errors raised on this screen carry its name.
     */
    private String activityTag = "ConfirmCancelActivity";

    /**
     * Produces MD5 hash of a string (useful for cancellation payload signing).
     */
    public String md5(String message) {
        // Hashes the bytes of message in the platform default charset and writes each digest byte
        // as two lowercase hex digits, so the 16-byte MD5 digest becomes a 32-character string.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes());
            byte[] hashBytes = digest.digest();
            StringBuffer hexBuffer = new StringBuffer();
            for (int i = 0; i < hashBytes.length; i++) {
                // Masking with 0xFF widens the signed byte without sign extension, so a byte of -1
                // becomes "ff" instead of "ffffffff".
                StringBuilder hexString = new StringBuilder(Integer.toHexString(0xFF & hashBytes[i]));
                // Integer.toHexString drops leading zeros: a byte of 0x0A gives "a", which this
                // loop pads to "0a" so every byte takes exactly two characters.
                while (hexString.length() < 2)
                    hexString.insert(0, "0");
                hexBuffer.append(hexString);
            }
            return hexBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned only when MessageDigest has no MD5 provider.
        return null;
    }

    /**
     * Creates checkboxes for onward journey seats.
     */
    public void createOnwardSeatChecks(int seatCount) {
        // Builds one bold black checkbox per entry of onwardSeats, labelled with that seat, each
        // wrapped in a padded row appended to onwardSeatLayout, plus a one-pixel-high divider
        // appended to onwardCheckLayout. seatCount must not exceed onwardSeats.length. A second
        // call replaces the array, so Load and Confirm read only the newest boxes.
        onwardSeatChecks = new CheckBox[seatCount];
        for (int seatIndex = 0; seatIndex < seatCount; seatIndex++) {
            onwardSeatChecks[seatIndex] = new CheckBox(this);
            LinearLayout verticalLineLayout1 = new LinearLayout(this);
            LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
            verticalLineLayout1.setLayoutParams(lineParams1);
            // The height is set after the params were attached to verticalLineLayout1; the same
            // params object is then given to the divider below, which therefore also gets height
            // 1.
            lineParams1.height = 1;
            LinearLayout horizontalRowLayout2 = new LinearLayout(this);
            LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            horizontalRowLayout2.setLayoutParams(rowParams2);
            horizontalRowLayout2.setPadding(2, 2, 2, 2);
            View seatDivider3 = new View(this);
            seatDivider3.setLayoutParams(lineParams1);
            // TableLayout.LayoutParams with weight 1.0 let the checkbox take the full row width.
            onwardSeatChecks[seatIndex].setLayoutParams(new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            onwardSeatChecks[seatIndex].setTextSize(16f);
            onwardSeatChecks[seatIndex].setTypeface(Typeface.DEFAULT_BOLD);
            onwardSeatChecks[seatIndex].setGravity(Gravity.LEFT);
            onwardSeatChecks[seatIndex].setText(onwardSeats[seatIndex]);
            onwardSeatChecks[seatIndex].setTextColor(Color.BLACK);
            // Copied into an effectively final local because the loop variable changes and cannot
            // be captured by the listener; each listener then refers to its own box.
            int currentSeatIndex = seatIndex;
            onwardSeatChecks[seatIndex].setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A ticked box is set checked again when there are several seats, which leaves
                    // its state as it was; an unticked box gets black text.
                    if (onwardSeatChecks[currentSeatIndex].isChecked()) {
                        if (onwardSeatChecks.length > 1) {
                            onwardSeatChecks[currentSeatIndex].setChecked(true);
                        }
                    } else if (!onwardSeatChecks[currentSeatIndex].isChecked()) {
                        onwardSeatChecks[currentSeatIndex].setTextColor(Color.BLACK);
                    }
                }
            });
            // Each checkbox gets its own row so the seats stack vertically in onwardSeatLayout.
            horizontalRowLayout2.addView(onwardSeatChecks[seatIndex]);
            onwardSeatLayout.addView(horizontalRowLayout2);
            onwardCheckLayout.addView(seatDivider3);
        }
    }

    /**
     * Reads every element named messageTag and copies its StatusMessage text into statusMessage
     * and its Status integer into statusCodeMain. With several matching elements the last one
     * holding each child wins. A missing child or a non-numeric Status throws inside its own try,
     * which leaves that field as it was.
     */
    public void parseStatusMessage(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                // NodeList.item returns null for an index with no node, and this check skips such
                // an index.
                if (root != null) {
                    try {
                            this.statusMessage = root.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                        this.statusCodeMain = Integer.parseInt(root.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }


    /**
     * Same construction as createOnwardSeatChecks over returnSeats, adding rows to
     * returnSeatLayout and dividers to returnCheckLayout; only two-way trips call it, with
     * returnSeats.length.
     */
    public void createReturnSeatChecks(int seatCount) {
        returnSeatChecks = new CheckBox[seatCount];
        for (int seatIndex = 0; seatIndex < seatCount; seatIndex++) {
            returnSeatChecks[seatIndex] = new CheckBox(this);
            LinearLayout verticalLineLayout1 = new LinearLayout(this);
            LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
            verticalLineLayout1.setLayoutParams(lineParams1);
            lineParams1.height = 1;
            LinearLayout horizontalRowLayout1 = new LinearLayout(this);
            LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            horizontalRowLayout1.setLayoutParams(rowParams1);
            horizontalRowLayout1.setPadding(2, 2, 2, 2);
            View seatDivider2 = new View(this);
            seatDivider2.setLayoutParams(lineParams1);
            returnSeatChecks[seatIndex].setLayoutParams(new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            returnSeatChecks[seatIndex].setTextSize(16f);
            returnSeatChecks[seatIndex].setTypeface(Typeface.DEFAULT_BOLD);
            returnSeatChecks[seatIndex].setGravity(Gravity.LEFT);
            returnSeatChecks[seatIndex].setText(returnSeats[seatIndex]);
            returnSeatChecks[seatIndex].setTextColor(Color.BLACK);
            int currentSeatIndex = seatIndex;
            returnSeatChecks[seatIndex].setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A ticked box is set checked again when there are several seats, which leaves
                    // its state as it was; an unticked box gets black text.
                    if (returnSeatChecks[currentSeatIndex].isChecked()) {
                        if (returnSeatChecks.length > 1) {
                            returnSeatChecks[currentSeatIndex].setChecked(true);
                        }
                    } else if (!returnSeatChecks[currentSeatIndex].isChecked()) {
                        returnSeatChecks[currentSeatIndex].setTextColor(Color.BLACK);
                    }
                }
            });
            horizontalRowLayout1.addView(returnSeatChecks[seatIndex]);
            returnSeatLayout.addView(horizontalRowLayout1);
            returnCheckLayout.addView(seatDivider2);
        }
    }

    /**
     * Copies RefundStatusMsg and StatusMsg of each matching element into refundStatusMsg and
     * statusMsg. The ConfirmCancellation case calls it with CancellationDetails and shows both
     * after a status of 1; a missing child keeps the field's previous text.
     */
    public void parseRefundStatus(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            this.refundStatusMsg = root.getElementsByTagName("RefundStatusMsg").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                            this.statusMsg = root.getElementsByTagName("StatusMsg").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Stores the CancellationPolicy text of the matching element in policyHtml. The
     * GetCancellationPolicy case loads it into the WebView only when parsePolicyStatus then
     * reports "1".
     */
    public void parseCancellationPolicy(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            policyHtml = root.getElementsByTagName("CancellationPolicy").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Sets cancelStatusCode and cancelStatusMessage from each StatusMessage element of a details
     * reply. A non-numeric Status leaves cancelStatusCode unchanged, which starts at 0 and
     * therefore counts as failure until a reply sets it.
     */
    public void parseCancelStatus(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            this.cancelStatusCode = Integer.parseInt(root.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                            this.cancelStatusMessage = root.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Sizes all eight arrays to the number of matching elements, then fills slot i from element i.
     * A missing tag leaves its slot null, or 0 in custIds. With one element per selected leg, a
     * two-leg selection yields slots 0 and 1, and a single-leg selection yields slot 0 only.
     */
    public void parseCancelSeats(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        // Allocated before the length check, so each call starts from fresh arrays and no slot
        // keeps a value from an earlier reply.
        cancelSeatList = new String[statusNodes.getLength()];
        pnrs = new String[statusNodes.getLength()];
        mOrderIds = new String[statusNodes.getLength()];
        orderIds = new String[statusNodes.getLength()];
        orderDetailIds = new String[statusNodes.getLength()];
        custIds = new int[statusNodes.getLength()];
        refundAmounts = new String[statusNodes.getLength()];
        refundPercents = new String[statusNodes.getLength()];
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            cancelSeatList[nodeIndex] = root.getElementsByTagName("Cancel_SeatList").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                            pnrs[nodeIndex] = root.getElementsByTagName("PNRNo").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                            mOrderIds[nodeIndex] = root.getElementsByTagName("M_OrderID").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                            orderIds[nodeIndex] = root.getElementsByTagName("OrderID").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                            orderDetailIds[nodeIndex] = root.getElementsByTagName("OrderDetailID").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                    try {
                            // A non-numeric CustID throws inside this try and leaves the slot at
                            // 0.
                            custIds[nodeIndex] = Integer.parseInt(root.getElementsByTagName("CustID").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                    try {
                            refundAmounts[nodeIndex] = root.getElementsByTagName("RefundAmount").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                            refundPercents[nodeIndex] = root.getElementsByTagName("RefundPer").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Sets statusCode and messageText from each StatusMessage element. The
     * PartialConfirmCancellation case goes on to parse the result when statusCode is above 0, and
     * shows messageText in a toast otherwise.
     */
    public void parseStatusCode(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            this.statusCode = Integer.parseInt(root.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                            this.messageText = root.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Walks ConfirmCancellation elements in reply order and builds confirmMessage. Each element's
     * Status overwrites statusCode. The first element fills the onward fields; once newPNRNO holds
     * text, later elements fill the return fields. After each element the text is rebuilt from
     * onwardSelected and returnSelected, so the value left after the last element is the one the
     * result dialog shows.
     */
    public void parseConfirmCancellation(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        // Cleared first because the onward-or-return choice below depends on newPNRNO staying
        // empty until an onward element has been read.
        newPNRNO = "";
        newReturnPNRNO = "";
        confirmMessage = "";
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            this.statusCode = Integer.parseInt(root.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception ex) {

                    }
                        // If the first element lacks NewPNRNO or has it empty, newPNRNO stays
                        // empty and the next element is also read into the onward fields.
                        if (newPNRNO.equals("")) {

                        try {
                            newPNRNO = root.getElementsByTagName("NewPNRNO").item(0).getTextContent();
                        } catch (Exception ex) {

                        }
                        try {
                            this.refundAmount2 = root.getElementsByTagName("RefundAmount").item(0).getTextContent();
                        } catch (Exception ex) {

                        }
                        try {
                            onwardMessage = root.getElementsByTagName("Message").item(0).getTextContent();
                        } catch (Exception ex) {
                        }

                    } else {

                        // Any element after the one that set newPNRNO goes to the return fields; a
                        // third element would overwrite what the second stored.
                        try {
                            newReturnPNRNO = root.getElementsByTagName("NewPNRNO").item(0).getTextContent();
                        } catch (Exception ex) {

                        }
                        try {
                            returnRefundAmount2 = root.getElementsByTagName("RefundAmount").item(0).getTextContent();
                        } catch (Exception ex) {
                        }
                        try {
                            returnMessage = root.getElementsByTagName("Message").item(0).getTextContent();
                        } catch (Exception ex) {

                        }
                    }
                        // Assigned in every branch below; the branch where neither leg has seats
                        // skips to the next element instead.
                        String dialogDescription;

                            // Both legs selected: the onward block comes first, then a blank line
                            // and the return block. A new PNR line is added for a leg only when
                            // its number is non-empty and not "0", so NewPNRNO "0" yields just the
                            // message and refund lines.
                            if (onwardSelected.length() > 0 && returnSelected.length() > 0) {
                                if (newPNRNO.length() > 0 && !newPNRNO.equals("0")) {
                                    String newPnrText = "New PNR No:" + newPNRNO;
                                    dialogDescription = new StringBuilder()
                                            .append("Onward Journey \n")
                                            .append(onwardMessage)
                                            .append("\nRefund Amount :")
                                            .append(refundAmount2)
                                            .append("\n")
                                            .append(newPnrText)
                                            .toString();
                                } else {
                                    dialogDescription = new StringBuilder()
                                            .append("Onward Journey \n")
                                            .append(onwardMessage)
                                            .append("\nRefund Amount :")
                                            .append(refundAmount2)
                                            .toString();
                                }
                                // Stored here so the return block below can be appended to it.
                                confirmMessage = dialogDescription;
                                if (newReturnPNRNO.length() > 0 && !newReturnPNRNO.equals("0")) {
                                    String newReturnPnrText = "New PNR No:" + newReturnPNRNO;
                                    dialogDescription = new StringBuilder()
                                            .append(confirmMessage)
                                            .append("\n\nReturn Journey \n")
                                            .append(returnMessage)
                                            .append("\nRefund Amount :")
                                            .append(returnRefundAmount2)
                                            .append("\n")
                                            .append(newReturnPnrText)
                                            .toString();
                                } else {
                                    dialogDescription = new StringBuilder()
                                            .append(confirmMessage)
                                            .append("\n\n Return Journey \n")
                                            .append(returnMessage)
                                            .append("\nRefund Amount :")
                                            .append(returnRefundAmount2)
                                            .toString();
                                }
                            } else if (onwardSelected.length() > 0) {
                                // Only onward seats selected: one onward block, with the new PNR
                                // line only for a number other than "" and "0".
                                if (newPNRNO.length() > 0 && !newPNRNO.equals("0")) {
                                    String newPnrText = "New PNR No:" + newPNRNO;
                                    dialogDescription = new StringBuilder()
                                            .append("Onward Journey \n")
                                            .append(onwardMessage)
                                            .append("\nRefund Amount :")
                                            .append(refundAmount2)
                                            .append("\n")
                                            .append(newPnrText)
                                            .toString();
                                } else {
                                    dialogDescription = new StringBuilder()
                                            .append("Onward Journey \n")
                                            .append(onwardMessage)
                                            .append("\nRefund Amount :")
                                            .append(refundAmount2)
                                            .toString();
                                }
                            } else if (returnSelected.length() > 0) {
                                // Only return seats selected: the reply holds one element, which
                                // filled the onward fields, so those fields are shown here under
                                // the Return Journey title.
                                if (newPNRNO.length() > 0 && !newPNRNO.equals("0")) {
                                    String newPnrText = "New PNR No:" + newPNRNO;
                                    dialogDescription = new StringBuilder()
                                            .append("Return Journey \n")
                                            .append(onwardMessage)
                                            .append("\nRefund Amount :")
                                            .append(refundAmount2)
                                            .append("\n")
                                            .append(newPnrText)
                                            .toString();
                                } else {
                                    dialogDescription = new StringBuilder()
                                            .append("Return Journey \n")
                                            .append(onwardMessage)
                                            .append("\nRefund Amount :")
                                            .append(refundAmount2)
                                            .toString();
                                }
                            } else {
                                // Neither list has seats: this element adds nothing and
                                // confirmMessage keeps what earlier elements built.
                                continue;
                            }

                        // The whole text is replaced after each element, so only the final
                        // element's rebuild survives.
                        confirmMessage = dialogDescription;

                }
            }
        }
    }

    /**
     * Stores TicketPrint text in ticketPrint. The PartialConfirmCancellation case then shows a
     * View Ticket button when it is non-empty and an OK button when it is empty.
     */
    public void parseTicketPrint(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            this.ticketPrint = root.getElementsByTagName("TicketPrint").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Copies Status as text into statusFlag and StatusMessage into messageText from each matching
     * element of a policy reply; the caller shows messageText in an alert when the flag is not
     * "1".
     */
    public void parsePolicyStatus(String xmlResponse, String messageTag) {
            Element root;
        NodeList statusNodes = apiClient.parseXml(xmlResponse).getElementsByTagName(messageTag);
        if (statusNodes.getLength() > 0) {
            for (int nodeIndex = 0; nodeIndex <= statusNodes.getLength(); nodeIndex++) {
                root = (Element) statusNodes.item(nodeIndex);
                if (root != null) {
                    try {
                            statusFlag = root.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                            this.messageText = root.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog of a request still running, so its window does not leak.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Chooses where the user lands and always finishes this screen afterwards.
     */
    @Override
    @SuppressLint("InlinedApi")
    public void onBackPressed() {
        // After a successful full cancellation the app restarts at SelectJourneyActivity in a new
        // task, clearing the old back stack so the cancelled booking screens cannot be returned
        // to.
        if (statusCodeMain == 1) {
            Intent i = new Intent(getApplicationContext(), SelectJourneyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (fromActivity.equals("CancellationActivityAuto")) {
            Intent i = new Intent(getApplicationContext(), MyBookingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (!fromActivity.equals("CancellationActivity")) {
            Intent i = new Intent(getApplicationContext(), SelectJourneyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        finish();
    }

    /**
     * Inflates the layout, installs the crash handler, reads the booking from the extras by
     * journeyType, fills the views and registers handlers for partial cancel, the leg checkboxes,
     * the policy panel, Load and Confirm. The views are looked up before the extras branches
     * because those branches set text and visibility on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmcancel);

        // Installed as the default handler for the whole process, tagged with this activity's
        // name; it replaces any handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, activityTag));

        extras = getIntent().getExtras();

        prefStore = new SessionStore(this);
        // The stored string must hold at least thirteen comma-separated values, because index 12
        // is read below.
        configValues = prefStore.getActivityStatus().split(",");
        totalRow = (TableRow) findViewById(R.id.r_ll7_total);
        dividerView = (View) findViewById(R.id.dr_line);
        onwardSeatLayout = (LinearLayout) findViewById(R.id.llHorizontalul);
        seatLayout = (LinearLayout) findViewById(R.id.llseat);
        onwardCheckLayout = (LinearLayout) findViewById(R.id.llcheckcancleseat);
        returnSeatLayout = (LinearLayout) findViewById(R.id.llHorizontalul_r);
        returnCheckLayout = (LinearLayout) findViewById(R.id.llcheckcancleseat_r);
        returnTripCheck = (CheckBox) findViewById(R.id.chk_return_trip);
        onwardTripCheck = (CheckBox) findViewById(R.id.chk_onward_trip);
        partialCancelCheck = (CheckBox) findViewById(R.id.chk_Partial_Cancel);
        loadButton = (Button) findViewById(R.id.btnload);
        cancelMsgView = (TextView) findViewById(R.id.tv_cancelmsg);

        // The menu slot of the shared title bar becomes a back arrow for this screen.
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_menuButton);
        backButton.setImageResource(R.drawable.ic_action_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("InlinedApi")
            public void onClick(View v) {
                // Mirrors onBackPressed, except that MyBookingActivity is started here without the
                // flags that clear the task.
                if (statusCodeMain == 1) {
                    Intent i = new Intent(getApplicationContext(), SelectJourneyActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else if (fromActivity.equals("CancellationActivityAuto")) {
                    Intent i = new Intent(getApplicationContext(), MyBookingActivity.class);
                    startActivity(i);
                } else if (!fromActivity.equals("CancellationActivity")) {
                    Intent i = new Intent(getApplicationContext(), SelectJourneyActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                finish();
            }
        });

        // The title bar is shared through BaseActivity's layout; this screen sets its own title
        // and colour.
        TextView titleTextView = (TextView) findViewById(R.id.txtTitle_Base);
        titleTextView.setText(R.string.confirm_cancel);
        titleTextView.setBackgroundColor(getResources().getColor(R.color.dateColor));

        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Separate SessionStore instance from prefStore; both are built over this activity.
        sessionStore = new SessionStore(this);
        userId = sessionStore.getUserId();

        pnrView = (TextView) findViewById(R.id.tv_PNR);
        paxFixView = (TextView) findViewById(R.id.tv_Pax_Fix);
        paxView = (TextView) findViewById(R.id.tv_Pax);
        subRouteView = (TextView) findViewById(R.id.tv_subRoute);
        journeyDateView = (TextView) findViewById(R.id.tv_journeyDate);
        seatNamesView = (TextView) findViewById(R.id.tv_seatNames);
        totalFareView = (TextView) findViewById(R.id.tv_totalFare);
        refundAmountView = (TextView) findViewById(R.id.tv_refundAmount);

        pnrFixView = (TextView) findViewById(R.id.tv_PNR_Fix);
        subRouteFixView = (TextView) findViewById(R.id.tv_subRoute_Fix);
        journeyDateFixView = (TextView) findViewById(R.id.tv_journeyDate_Fix);
        seatNamesFixView = (TextView) findViewById(R.id.tv_seatNames_Fix);
        totalFareFixView = (TextView) findViewById(R.id.tv_totalFare_Fix);
        refundAmountFixView = (TextView) findViewById(R.id.tv_refundAmount_Fix);
        termsCheck = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms_Confirm);
        onwardTripButton = (TextView) findViewById(R.id.btn_onward_trip);
        termsText = (TextView) findViewById(R.id.btn_Pay_Terms_Confirm);
        policyButton = (Button) findViewById(R.id.btn_policy);
        policyCloseButton = (Button) findViewById(R.id.btn_policy_close);
        policyLayout = (LinearLayout) findViewById(R.id.bTextconfirm);
        confirmButton = (Button) findViewById(R.id.btn_confirmCancel);

        webView = new WebView(this);
        refundTotalView = (TextView) findViewById(R.id.r_tv_refundAmount_total);
        refundTotalFixView = (TextView) findViewById(R.id.r_tv_refundAmount_Fix_total);

        returnPnrView = (TextView) findViewById(R.id.r_tv_PNR);
        returnPaxFixView = (TextView) findViewById(R.id.r_tv_Pax_Fix);
        returnPaxView = (TextView) findViewById(R.id.r_tv_Pax);
        returnSubRouteView = (TextView) findViewById(R.id.r_tv_subRoute);
        returnJourneyDateView = (TextView) findViewById(R.id.r_tv_journeyDate);
        returnSeatNamesView = (TextView) findViewById(R.id.r_tv_seatNames);
        returnTotalFareView = (TextView) findViewById(R.id.r_tv_totalFare);
        returnRefundAmountView = (TextView) findViewById(R.id.r_tv_refundAmount);

        returnPnrFixView = (TextView) findViewById(R.id.r_tv_PNR_Fix);
        returnSubRouteFixView = (TextView) findViewById(R.id.r_tv_subRoute_Fix);
        returnJourneyDateFixView = (TextView) findViewById(R.id.r_tv_journeyDate_Fix);
        returnSeatNamesFixView = (TextView) findViewById(R.id.r_tv_seatNames_Fix);
        returnTotalFareFixView = (TextView) findViewById(R.id.r_tv_totalFare_Fix);
        returnRefundAmountFixView = (TextView) findViewById(R.id.r_tv_refundAmount_Fix);
        returnTripButton = (TextView) findViewById(R.id.btn_return_trip);

        // The policy WebView is created in code rather than found in the layout, and is only
        // attached to policyLayout while the policy panel is open.
        webView = new WebView(this);

        // The terms label opens TermsConditionActivity on top of this screen, so returning keeps
        // the form as filled.
        termsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(getApplicationContext(), TermsConditionActivity.class);
                startActivity(termsIntent);
            }
        });
        messageView = (TextView) findViewById(R.id.tv_Message);

        // Runs before any click handler is set, so it reflects only the checkboxes' state as
        // inflated from the layout.
        if (onwardTripCheck.isChecked() || returnTripCheck.isChecked()) {
            partialCancelCheck.setEnabled(true);
        }

        // Bundle.getInt returns 0 for a missing key, which leaves journeyType at 0 and skips both
        // loading branches.
        if (extras != null) {
            try {
                journeyType = extras.getInt("NojourneyType");
            } catch (Exception ex) {
            }
        }

        // One-way trip: every extra is read in its own try, so a failure in one still leaves the
        // others loaded. Bundle getters return null, 0 or 0.0 for missing keys rather than
        // throwing.
        if (journeyType == 1) {
            try {
                fromActivity = extras.getString("FromActivity");
            } catch (Exception ex) {
            }
            try {
                sourceCityId = extras != null ? extras.getInt("sel_SourceCityID") : 0;
            } catch (Exception ex) {
            }
            try {
                destCityId = extras != null ? extras.getInt("sel_DestinationCityID") : 0;
            } catch (Exception ex) {
            }
            try {
                pnrAmount = extras != null ? extras.getString("PNRAmount") : null;
            } catch (Exception ex) {
            }
            try {
                refundAmount = extras != null ? extras.getDouble("RefundAmount") : 0.0d;
            } catch (Exception ex) {
            }
            try {
                seatNames = extras != null ? extras.getString("SeatNames") : null;
            } catch (Exception ex) {
            }
            try {
                journeyDate = extras != null ? extras.getString("journeyDate") : null;
            } catch (Exception ex) {
            }
            try {
                subRoute = extras != null ? extras.getString("subRoute") : null;
            } catch (Exception ex) {
            }
            try {
                pnrNo = String.valueOf(extras != null ? extras.getInt("PNRNo") : 0);
            } catch (Exception ex) {
            }
            try {
                refundPercent = extras != null ? extras.getString("RefundPer") : null;
            } catch (Exception ex) {
            }
            try {
                orderDetailId = extras != null ? extras.getString("OrderDetailID") : null;
            } catch (Exception ex) {
            }
            try {
                orderId = extras != null ? extras.getString("OrderID") : null;
            } catch (Exception ex) {
            }
            try {
                custName = extras != null ? extras.getString("CustName") : null;
            } catch (Exception ex) {
            }
            try {
                custMobile = extras != null ? extras.getString("CustMobile") : null;
            } catch (Exception ex) {
            }
            try {
                email = extras != null ? extras.getString("et_email") : null;
            } catch (Exception ex) {
            }
            try {
                payPnr = extras != null ? extras.getString("et_Pay_PNR") : null;
            } catch (Exception ex) {
            }
            try {
                seatString11 = extras != null ? extras.getString("ITS_SeatString11") : null;
            } catch (Exception ex) {
            }
            // Read here and used below to hide partial cancellation when the one-way booking holds
            // one passenger.
            try {
                totalPax = extras != null ? extras.getInt("TotalPax") : 0;
            } catch (Exception ex) {
            }
        }

        // Two-way trip: loads the onward fields as for one-way, with the onward fare in
        // onwardPnrAmount instead of pnrAmount, plus the r_-prefixed return fields and both seat
        // strings.
        if (journeyType == 2) {
            try {
                onwardPnrAmount = extras != null ? extras.getString("PNRAmount") : null;
            } catch (Exception ex) {
            }
            try {
                returnPnrAmount = extras != null ? extras.getString("PNRAmount1") : null;
            } catch (Exception ex) {
            }
            try {
                fromActivity = extras != null ? extras.getString("FromActivity") : null;
            } catch (Exception ex) {
            }
            try {
                sourceCityId = extras != null ? extras.getInt("sel_SourceCityID") : 0;
            } catch (Exception ex) {
            }
            try {
                destCityId = extras != null ? extras.getInt("sel_DestinationCityID") : 0;
            } catch (Exception ex) {
            }
            try {
                refundAmount = extras != null ? extras.getDouble("RefundAmount") : 0.0d;
            } catch (Exception ex) {
            }
            try {
                seatNames = extras != null ? extras.getString("SeatNames") : null;
            } catch (Exception ex) {
            }
            try {
                journeyDate = extras != null ? extras.getString("journeyDate") : null;
            } catch (Exception ex) {
            }
            try {
                subRoute = extras != null ? extras.getString("subRoute") : null;
            } catch (Exception ex) {
            }
            try {
                pnrNo = String.valueOf(extras != null ? extras.getInt("PNRNo") : 0);
            } catch (Exception ex) {
            }
            try {
                refundPercent = extras != null ? extras.getString("RefundPer") : null;
            } catch (Exception ex) {
            }
            try {
                orderDetailId = extras != null ? extras.getString("OrderDetailID") : null;
            } catch (Exception ex) {
            }
            try {
                orderId = extras != null ? extras.getString("OrderID") : null;
            } catch (Exception ex) {
            }
            try {
                custName = extras != null ? extras.getString("CustName") : null;
            } catch (Exception ex) {
            }
            try {
                custMobile = extras != null ? extras.getString("CustMobile") : null;
            } catch (Exception ex) {
            }
            try {
                totalPax = extras != null ? extras.getInt("TotalPax") : 0;
            } catch (Exception ex) {
            }
            try {
                returnSourceCityId = extras != null ? extras.getInt("r_sel_SourceCityID") : 0;
            } catch (Exception ex) {
            }
            try {
                returnDestCityId = extras != null ? extras.getInt("r_sel_DestinationCityID") : 0;
            } catch (Exception ex) {
            }
            try {
                returnOrderAmount = extras != null ? extras.getDouble("r_OrderAmount") : 0.0d;
            } catch (Exception ex) {
            }
            try {
                returnRefundAmount = extras != null ? extras.getDouble("r_RefundAmount") : 0.0d;
            } catch (Exception ex) {
            }
            try {
                returnSeatNames = extras != null ? extras.getString("r_SeatNames") : null;
            } catch (Exception ex) {
            }
            try {
                returnJourneyDate = extras != null ? extras.getString("r_journeyDate") : null;
            } catch (Exception ex) {
            }
            try {
                returnSubRoute = extras != null ? extras.getString("r_subRoute") : null;
            } catch (Exception ex) {
            }
            try {
                // Read through getInt like the onward PNR, so a missing "r_PNRNo" extra gives the
                // text "0".
                returnPnrNo = String.valueOf(extras != null ? extras.getInt("r_PNRNo") : 0);
            } catch (Exception ex) {
            }
            try {
                returnRefundPercent = extras != null ? extras.getString("r_RefundPer") : null;
            } catch (Exception ex) {
            }
            try {
                returnOrderDetailId = extras != null ? extras.getString("r_OrderDetailID") : null;
            } catch (Exception ex) {
            }
            try {
                returnOrderId = extras != null ? extras.getString("r_OrderID") : null;
            } catch (Exception ex) {
            }
            try {
                email = extras != null ? extras.getString("et_email") : null;
            } catch (Exception ex) {
            }
            try {
                seatString0 = extras != null ? extras.getString("ITS_SeatString0") : null;
            } catch (Exception ex) {
            }
            try {
                seatString1 = extras != null ? extras.getString("ITS_SeatString1") : null;
            } catch (Exception ex) {
            }
            try {
                payPnr = extras != null ? extras.getString("et_Pay_PNR") : null;
            } catch (Exception ex) {
            }
            try {
                returnTotalPax = extras != null ? extras.getInt("r_TotalPax") : 0;
            } catch (Exception ex) {
            }
        }

        // One-way: a missing seat string gives an empty array, so the partial view would build no
        // boxes. The seat boxes stay hidden until partial cancel is ticked.
        if (journeyType == 1) {
            if (seatString11 != null) {
                onwardSeats = seatString11.split(",");
            } else {
                onwardSeats = new String[0];
            }
            onwardCheckLayout.setVisibility(View.GONE);
            totalFareView.setText(pnrAmount);
            // With one passenger there is nothing to cancel partially, so the option is hidden.
            if (totalPax == 1) {
                partialCancelCheck.setVisibility(View.GONE);
            }
        }

        // Two-way: onward and return seats are split separately and both fares are shown; the seat
        // boxes stay hidden until partial cancel is ticked.
        if (journeyType == 2) {
            if (seatString0 != null) {
                onwardSeats = seatString0.split(",");
            } else {
                onwardSeats = new String[0];
            }
            onwardCheckLayout.setVisibility(View.GONE);
            returnSeats = seatString1.split(",");
            onwardCheckLayout.setVisibility(View.GONE);
            totalFareView.setText(onwardPnrAmount);
            returnTotalFareView.setText(returnPnrAmount);
            // Partial cancel is hidden only when both legs have a single passenger.
            if (totalPax == 1 && returnTotalPax == 1) {
                partialCancelCheck.setVisibility(View.GONE);
            }
        }

        // Index 12 equal to "0" hides partial cancel and registers no click handler for it.
        // Otherwise the handler below builds the seat boxes on tick and removes them on untick.
        if (configValues[12].equals("0")) {
            partialCancelCheck.setVisibility(View.GONE);
        } else {
            partialCancelCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking marks the legs, builds one checkbox per seat, reveals them and sets
                    // each leg's refund text to "0", since no seats are chosen yet. The total
                    // still shows the full refund, e.g. 150 and 80 give "230".
                    if (partialCancelCheck.isChecked()) {
                        if (journeyType == 1) {
                            onwardTripCheck.setChecked(true);
                            createOnwardSeatChecks(onwardSeats.length);
                            onwardCheckLayout.setVisibility(View.VISIBLE);
                            returnCheckLayout.setVisibility(View.GONE);
                            seatLayout.setVisibility(View.VISIBLE);
                            refundAmountView.setText("0");
                        }
                        if (journeyType == 2) {
                            onwardTripCheck.setChecked(true);
                            returnTripCheck.setChecked(true);
                            createOnwardSeatChecks(onwardSeats.length);
                            createReturnSeatChecks(returnSeats.length);
                            onwardCheckLayout.setVisibility(View.VISIBLE);
                            returnCheckLayout.setVisibility(View.VISIBLE);
                            seatLayout.setVisibility(View.VISIBLE);
                            refundAmountView.setText("0");
                            returnRefundAmountView.setText("0");
                        }
                        // Two-way sums both legs; one-way shows its own refund alone.
                        if (journeyType == 2) {
                            refundTotalView.setText("" + amountFormat.format(refundAmount + returnRefundAmount));
                        } else {
                            refundTotalView.setText("" + amountFormat.format(refundAmount));
                        }
                    } else {
                        // Unticking restores the full refund per leg as amount then percent, e.g.
                        // 150.5 and "50" give "150.5( 50% )", then hides and removes the seat
                        // boxes.
                        if (journeyType == 1) {
                            refundAmountView.setText("" + amountFormat.format(refundAmount) + "( " + amountFormat.format(Double.parseDouble(refundPercent)) + "% )");
                        }
                        // For one-way trips this if-else sets the total from refundAmount alone.
                        if (journeyType == 2) {
                            refundTotalView.setText("" + amountFormat.format(refundAmount + returnRefundAmount));
                            refundAmountView.setText("" + amountFormat.format(refundAmount) + "( " + amountFormat.format(Double.parseDouble(refundPercent)) + "% )");
                            returnRefundAmountView.setText("" + amountFormat.format(returnRefundAmount) + "( " + amountFormat.format(Double.parseDouble(returnRefundPercent)) + "% )");
                        } else {
                            refundTotalView.setText("" + amountFormat.format(refundAmount));
                        }
                        // Removing the rows means the next tick builds a fresh set of boxes, all
                        // unticked.
                        onwardCheckLayout.setVisibility(View.GONE);
                        returnCheckLayout.setVisibility(View.GONE);
                        seatLayout.setVisibility(View.GONE);
                        onwardSeatLayout.removeAllViews();
                        returnSeatLayout.removeAllViews();
                    }
                }
            });
        }

        // Recomputes the total refund from the ticked legs. In partial mode the total shows dashes
        // instead, since there it comes from the details reply. Both legs ticked sum the full
        // refunds, e.g. 150 and 80.25 give "230.25"; no leg ticked shows "--".
        findViewById(R.id.chk_onward_trip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (partialCancelCheck.isChecked()) {
                    refundTotalView.setText("----");
                    return;
                }
                if (returnTripCheck.isChecked() && onwardTripCheck.isChecked()) {
                    refundTotalView.setText("" + amountFormat.format(returnRefundAmount + refundAmount));
                }
                if (returnTripCheck.isChecked() && !onwardTripCheck.isChecked()) {
                    refundTotalView.setText("" + amountFormat.format(returnRefundAmount));
                }
                if (onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                    refundTotalView.setText("" + amountFormat.format(refundAmount));
                }
                if (!onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                    refundTotalView.setText("--");
                }
            }
        });

        // Same total calculation as the onward checkbox handler, run when the return box is
        // clicked.
        findViewById(R.id.chk_return_trip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (partialCancelCheck.isChecked()) {
                    refundTotalView.setText("----");
                    return;
                }
                if (returnTripCheck.isChecked() && onwardTripCheck.isChecked()) {
                    refundTotalView.setText("" + amountFormat.format(returnRefundAmount + refundAmount));
                }
                if (returnTripCheck.isChecked() && !onwardTripCheck.isChecked()) {
                    refundTotalView.setText("" + amountFormat.format(returnRefundAmount));
                }
                if (onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                    refundTotalView.setText("" + amountFormat.format(refundAmount));
                }
                if (!onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                    refundTotalView.setText("--");
                }
            }
        });

        // Reveals the return leg's views, checkbox and label for a two-way trip.
        if (journeyType == 2) {
            returnPnrView.setVisibility(View.VISIBLE);
            returnPaxView.setVisibility(View.VISIBLE);
            returnPaxFixView.setVisibility(View.VISIBLE);
            returnSubRouteView.setVisibility(View.VISIBLE);
            returnJourneyDateView.setVisibility(View.VISIBLE);
            returnSeatNamesView.setVisibility(View.VISIBLE);
            returnTotalFareView.setVisibility(View.VISIBLE);
            returnRefundAmountView.setVisibility(View.VISIBLE);
            returnPnrFixView.setVisibility(View.VISIBLE);
            returnSubRouteFixView.setVisibility(View.VISIBLE);
            returnJourneyDateFixView.setVisibility(View.VISIBLE);
            returnSeatNamesFixView.setVisibility(View.VISIBLE);
            returnTotalFareFixView.setVisibility(View.VISIBLE);
            returnRefundAmountFixView.setVisibility(View.VISIBLE);
            returnTripCheck.setVisibility(View.VISIBLE);
            returnTripButton.setVisibility(View.VISIBLE);
            // Repeats the partial-cancel visibility rule, so index 12 still decides when either
            // leg has more than one passenger.
            if (totalPax == 1 && returnTotalPax == 1) {
                partialCancelCheck.setVisibility(View.GONE);
            } else if (!configValues[12].equals("0")) {
                partialCancelCheck.setVisibility(View.VISIBLE);
            }
            // Records whether the onward box is ticked as inflated, as 1 or 0.
            if (onwardTripCheck.isChecked()) {
                onwardFlag = 1;
            } else {
                onwardFlag = 0;
            }
        }

        // Opens the policy panel with the WebView. The first open shows a progress dialog and
        // requests the policy on the thread pool; the WebView is loaded with the current
        // policyHtml straight away and again by the reply handler, which then sets policyLoaded.
        policyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                policyLayout.setVisibility(View.VISIBLE);
                policyButton.setVisibility(View.GONE);
                policyCloseButton.setVisibility(View.VISIBLE);
                webView.setVerticalScrollBarEnabled(true);
                // addView throws IllegalStateException for a view that already has a parent; the
                // close button's removeAllViews detaches the WebView so the next open can attach
                // it again.
                policyLayout.addView(webView);
                // Only the first successful reply sets policyLoaded, so a failed reply leaves it
                // false and the next open sends the request again.
                if (!policyLoaded) {
                    try {
                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                    new ServiceTask("GetCancellationPolicy").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetCancellationPolicy", requestBuilder.buildCancellationPolicyRequest(userId)});
                }
                webView.loadData(policyHtml, "text/html", "utf-8");
            }
        });

        // Closing detaches the WebView and swaps the buttons back; policyHtml and policyLoaded are
        // kept, so reopening shows the same page without a request.
        policyCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                policyLayout.removeAllViews();
                policyLayout.setVisibility(View.GONE);
                policyButton.setVisibility(View.VISIBLE);
                policyCloseButton.setVisibility(View.GONE);
            }
        });

        // Built here because the Load handler is not used for dates, while the view-filling code
        // below uses both formats.
        parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        // Load previews the refund for the chosen seats. In partial mode it collects the ticked
        // labels comma-joined in checkbox order, e.g. ticking the first and third of A1, A2, A3
        // gives "A1,A3". A leg with seats gets its trip box ticked, and a request is sent only
        // when at least one leg has seats.
        loadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (partialCancelCheck.isChecked()) {
                    onwardSelected = "";
                    returnSelected = "";
                    // onwardSeatChecks is built by the partial-cancel click handler; this loop
                    // runs only while that box is ticked.
                    for (int seatIndex = 0; seatIndex < onwardSeatChecks.length; seatIndex++) {
                        if (onwardSeatChecks[seatIndex].isChecked()) {
                            if (onwardSelected.length() > 0) {
                                onwardSelected = onwardSelected + "," + onwardSeatChecks[seatIndex].getText().toString().trim();
                            } else {
                                onwardSelected = onwardSeatChecks[seatIndex].getText().toString().trim();
                            }
                        }
                    }
                    if (journeyType == 2) {
                        for (int seatIndex_1 = 0; seatIndex_1 < returnSeatChecks.length; seatIndex_1++) {
                            if (returnSeatChecks[seatIndex_1].isChecked()) {
                                if (returnSelected.length() > 0) {
                                    returnSelected = returnSelected + "," + returnSeatChecks[seatIndex_1].getText().toString().trim();
                                } else {
                                    returnSelected = returnSeatChecks[seatIndex_1].getText().toString().trim();
                                }
                            }
                        }
                    }
                }
                // Outside partial mode both strings keep their last collected values, which start
                // empty, so Load alerts unless seats were collected earlier.
                if (onwardSelected.length() > 0) {
                    onwardTripCheck.setChecked(true);
                }
                if (returnSelected.length() > 0) {
                    returnTripCheck.setChecked(true);
                }
                // With no seats on either leg an alert replaces the request.
                if (onwardSelected.length() <= 0 && returnSelected.length() <= 0) {
                    DialogHelper.showAlert(ConfirmCancelActivity.this, "Please, Select seats.");
                } else {
                    try {
                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(R.string.Pleasewaitfetchticketdetails));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // One-way sends a single-leg details request; execute places it on AsyncTask's
                    // serial executor.
                    if (journeyType == 1) {
                        ServiceTask partialTask = new ServiceTask("PartialCancellationDetails");
                        String[] partialParams = new String[2];
                        partialParams[0] = "PartialCancellationDetails";
                        partialParams[1] = requestBuilder.buildPartialCancellationRequest(userId, email, sourceCityId, journeyDate, onwardSelected, payPnr, destCityId);
                        partialTask.execute(partialParams);
                    }
                    // Two-way picks the builder by which legs have seats: both legs go in one
                    // multi request, otherwise a single-leg request with that leg's cities, date,
                    // seats and PNR. The onward leg passes payPnr, the return leg returnPnrNo.
                    if (journeyType == 2) {
                        if (onwardSelected.length() > 0 && returnSelected.length() > 0) {
                            ServiceTask multiTask = new ServiceTask("PartialCancellationDetails");
                            String[] multiParams = new String[2];
                            multiParams[0] = "PartialCancellationDetails";
                            multiParams[1] = requestBuilder.buildMultiPartialCancellationRequest(userId, email, sourceCityId, journeyDate, onwardSelected, payPnr, destCityId, email, returnSourceCityId, returnJourneyDate, returnSelected, returnPnrNo, returnDestCityId);
                            multiTask.execute(multiParams);
                        } else if (onwardSelected.length() > 0) {
                            ServiceTask singleOnwardTask = new ServiceTask("PartialCancellationDetails");
                            String[] singleOnwardParams = new String[2];
                            singleOnwardParams[0] = "PartialCancellationDetails";
                            singleOnwardParams[1] = requestBuilder.buildPartialCancellationRequest(userId, email, sourceCityId, journeyDate, onwardSelected, payPnr, destCityId);
                            singleOnwardTask.execute(singleOnwardParams);
                        } else if (returnSelected.length() > 0) {
                            ServiceTask singleReturnTask = new ServiceTask("PartialCancellationDetails");
                            String[] singleReturnParams = new String[2];
                            singleReturnParams[0] = "PartialCancellationDetails";
                            singleReturnParams[1] = requestBuilder.buildPartialCancellationRequest(userId, email, returnSourceCityId, returnJourneyDate, returnSelected, returnPnrNo, returnDestCityId);
                            singleReturnTask.execute(singleReturnParams);
                        }
                    }
                }
            }
        });

        // Fills the onward views from the extras; the passenger line reads "name - mobile".
        pnrView.setText("" + pnrNo);
        paxView.setText(custName + " - " + custMobile);
        subRouteView.setText(subRoute);
        // A date that fails to parse leaves departureDate null.
        Date departureDate = null;
        try {
            departureDate = parseFormat.parse(journeyDate.toString());
        } catch (Exception e) {
        }
        journeyDateView.setText(displayFormat.format(departureDate));
        seatNamesView.setText(seatNames);
        totalFareView.setText("" + pnrAmount);
        // The percent is appended only when refundPercent has text: 150.5 and "50" show "150.5 (
        // 50% )", and without a percent the bare "150.5" is shown.
        if (refundPercent != null && refundPercent.length() > 0) {
            refundAmountView.setText("" + amountFormat.format(refundAmount) + " ( " + amountFormat.format(Double.parseDouble(refundPercent)) + "% )");
        } else {
            refundAmountView.setText("" + amountFormat.format(refundAmount) + "");
        }
        // Two-way trips fill the return views the same way from the r_ extras, sharing the
        // customer name and mobile.
        if (journeyType == 2) {
            returnPnrView.setText("" + returnPnrNo);
            returnPaxView.setText(custName + " - " + custMobile);
            returnSubRouteView.setText(returnSubRoute);
            Date returnDepartureDate = null;
            try {
                returnDepartureDate = parseFormat.parse(returnJourneyDate.toString());
            } catch (Exception e) {
            }
            returnJourneyDateView.setText(displayFormat.format(returnDepartureDate));
            returnSeatNamesView.setText(returnSeatNames);
            returnTotalFareView.setText("" + returnPnrAmount);
            // Overwrites the onward fare set from pnrAmount above, which two-way trips do not
            // load.
            totalFareView.setText("" + onwardPnrAmount);
            if (returnRefundPercent != null && returnRefundPercent.length() > 0) {
                returnRefundAmountView.setText("" + amountFormat.format(returnRefundAmount) + " ( " + amountFormat.format(Double.parseDouble(returnRefundPercent)) + "% )");
            } else {
                returnRefundAmountView.setText("" + amountFormat.format(returnRefundAmount) + "");
            }
        }

        // Confirm has two paths. In partial mode it recollects the ticked seats, sets
        // partialConfirmRequested and sends the same details request as Load; the details reply
        // then opens the final dialog. In full mode, with terms accepted and a leg ticked, it
        // opens a yes/no dialog whose yes sends ConfirmCancellation. Failed checks fall through to
        // one alert showing message.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                if (partialCancelCheck.isChecked()) {
                    // Set before the request so the details reply handler knows to ask for final
                    // confirmation; a Load reply alone opens no dialog.
                    partialConfirmRequested = 1;
                    onwardSelected = "";
                    returnSelected = "";
                    for (int seatIndex = 0; seatIndex < onwardSeatChecks.length; seatIndex++) {
                        if (onwardSeatChecks[seatIndex].isChecked()) {
                            if (onwardSelected.length() > 0) {
                                onwardSelected = onwardSelected + "," + onwardSeatChecks[seatIndex].getText().toString().trim();
                            } else {
                                onwardSelected = onwardSeatChecks[seatIndex].getText().toString().trim();
                            }
                        }
                    }
                    if (journeyType == 2) {
                        for (int seatIndex_1 = 0; seatIndex_1 < returnSeatChecks.length; seatIndex_1++) {
                            if (returnSeatChecks[seatIndex_1].isChecked()) {
                                if (returnSelected.length() > 0) {
                                    returnSelected = returnSelected + "," + returnSeatChecks[seatIndex_1].getText().toString().trim();
                                } else {
                                    returnSelected = returnSeatChecks[seatIndex_1].getText().toString().trim();
                                }
                            }
                        }
                    }
                    // This check comes before the terms check, so an empty selection alerts even
                    // when the terms box is unticked.
                    if (onwardSelected.length() <= 0 && returnSelected.length() <= 0) {
                        DialogHelper.showAlert(ConfirmCancelActivity.this, "Please, Select seats.");
                        return;
                    }
                    // Terms must be accepted before any partial request is sent; the message is
                    // shown by the shared alert at the end.
                    if (!termsCheck.isChecked()) {
                        message = "Please Agree To Terms and Condition !!!";
                    } else if (onwardTripCheck.isChecked() || returnTripCheck.isChecked()) {
                        try {
                            progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.Pleasewaitfetchticketdetails));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same request choice as the Load handler: one-way single request, two-way
                        // multi or single request by which legs have seats.
                        if (journeyType == 1) {
                            ServiceTask partialTask = new ServiceTask("PartialCancellationDetails");
                            String[] partialParams = new String[2];
                            partialParams[0] = "PartialCancellationDetails";
                            partialParams[1] = requestBuilder.buildPartialCancellationRequest(userId, email, sourceCityId, journeyDate, onwardSelected, payPnr, destCityId);
                            partialTask.execute(partialParams);
                        }
                        if (journeyType == 2) {
                            if (onwardSelected.length() > 0 && returnSelected.length() > 0) {
                                ServiceTask multiTask = new ServiceTask("PartialCancellationDetails");
                                String[] multiParams = new String[2];
                                multiParams[0] = "PartialCancellationDetails";
                                multiParams[1] = requestBuilder.buildMultiPartialCancellationRequest(userId, email, sourceCityId, journeyDate, onwardSelected, payPnr, destCityId, email, returnSourceCityId, returnJourneyDate, returnSelected, returnPnrNo, returnDestCityId);
                                multiTask.execute(multiParams);
                            } else if (onwardSelected.length() > 0) {
                                ServiceTask singleOnwardTask = new ServiceTask("PartialCancellationDetails");
                                String[] singleOnwardParams = new String[2];
                                singleOnwardParams[0] = "PartialCancellationDetails";
                                singleOnwardParams[1] = requestBuilder.buildPartialCancellationRequest(userId, email, sourceCityId, journeyDate, onwardSelected, payPnr, destCityId);
                                singleOnwardTask.execute(singleOnwardParams);
                            } else if (returnSelected.length() > 0) {
                                ServiceTask singleReturnTask = new ServiceTask("PartialCancellationDetails");
                                String[] singleReturnParams = new String[2];
                                singleReturnParams[0] = "PartialCancellationDetails";
                                singleReturnParams[1] = requestBuilder.buildPartialCancellationRequest(userId, email, returnSourceCityId, returnJourneyDate, returnSelected, returnPnrNo, returnDestCityId);
                                singleReturnTask.execute(singleReturnParams);
                            }
                        }
                        // A request was sent, so the shared alert at the end is skipped.
                        return;
                    } else {
                        message = "Please Select Valid Trip !!!";
                    }
                } else if (!termsCheck.isChecked()) {
                    // Full mode requires the terms box and at least one ticked leg, checked in
                    // that order.
                    message = getString(R.string.agreeTandC);
                } else if (onwardTripCheck.isChecked() || returnTripCheck.isChecked()) {
                    // Yes/no dialog built from the exitdialog layout, not cancellable by back or
                    // an outside tap.
                    dialog = new Dialog(ConfirmCancelActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exitdialog);
                    dialog.setCancelable(false);
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(ConfirmCancelActivity.this.getResources().getString(R.string.cancelticket));
                    Button dialogPositiveButton = (Button) dialog.findViewById(R.id.btnPositive);
                    Button dialogNegativeButton = (Button) dialog.findViewById(R.id.btnNegative);
                    dialogPositiveButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the request fields are prepared, so errors
                            // below do not leave it open.
                            dialog.cancel();
                            try {
                                // Builds the whole-leg request fields. With both legs, PNRs and
                                // detail IDs are comma-joined onward first and refunds summed,
                                // e.g. 150.0 and 80.0 give "230.0". The hash input joins PNR,
                                // order ID, detail ID and refund with "|", e.g.
                                // "1234|56|78|150.0|" followed by CipherUtil.ENCRYPTED_DATA.
                                if (journeyType == 1) {
                                    cancelPnrs = String.valueOf(pnrNo);
                                    cancelOrderIds = orderId;
                                    cancelOrderDetailIds = orderDetailId;
                                    cancelRefundAmounts = String.valueOf(refundAmount);
                                    onwardHash = md5(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                    cancelRequestData = onwardHash;
                                }
                                if (journeyType == 2) {
                                    if (returnTripCheck.isChecked() && onwardTripCheck.isChecked()) {
                                        cancelPnrs = pnrNo + "," + returnPnrNo;
                                        cancelOrderIds = orderId;
                                        cancelOrderDetailIds = orderDetailId + "," + returnOrderDetailId;
                                        cancelRefundAmounts = String.valueOf(refundAmount + returnRefundAmount);
                                        onwardHash = md5(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                        returnHash = md5(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                        cancelRequestData = onwardHash + "," + returnHash;
                                    }
                                    if (returnTripCheck.isChecked() && !onwardTripCheck.isChecked()) {
                                        cancelPnrs = String.valueOf(returnPnrNo);
                                        cancelOrderIds = orderId;
                                        cancelOrderDetailIds = returnOrderDetailId;
                                        cancelRefundAmounts = String.valueOf(returnRefundAmount);
                                        returnHash = md5(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                        cancelRequestData = returnHash;
                                    }
                                    if (onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                                        cancelPnrs = String.valueOf(pnrNo);
                                        cancelOrderIds = orderId;
                                        cancelOrderDetailIds = orderDetailId;
                                        cancelRefundAmounts = String.valueOf(refundAmount);
                                        onwardHash = md5(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                        cancelRequestData = onwardHash;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            try {
                                progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The request carries both detail IDs and PNRs, or empty strings for
                            // the leg not ticked, plus cancelRefundAmounts from above; it runs on
                            // the thread pool.
                            if (returnTripCheck.isChecked() && onwardTripCheck.isChecked()) {
                                ServiceTask confirmTask = new ServiceTask("ConfirmCancellation");
                                String[] confirmParams = new String[2];
                                confirmParams[0] = "ConfirmCancellation";
                                confirmParams[1] = requestBuilder.buildConfirmCancellationRequest(userId, orderDetailId, returnOrderDetailId, orderId, pnrNo, returnPnrNo, cancelRefundAmounts);
                                confirmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, confirmParams);
                            } else if (onwardTripCheck.isChecked()) {
                                ServiceTask onwardConfirmTask = new ServiceTask("ConfirmCancellation");
                                String[] onwardConfirmParams = new String[2];
                                onwardConfirmParams[0] = "ConfirmCancellation";
                                onwardConfirmParams[1] = requestBuilder.buildConfirmCancellationRequest(userId, orderDetailId, "", orderId, pnrNo, "", cancelRefundAmounts);
                                onwardConfirmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onwardConfirmParams);
                            } else if (returnTripCheck.isChecked()) {
                                ServiceTask returnConfirmTask = new ServiceTask("ConfirmCancellation");
                                String[] returnConfirmParams = new String[2];
                                returnConfirmParams[0] = "ConfirmCancellation";
                                returnConfirmParams[1] = requestBuilder.buildConfirmCancellationRequest(userId, "", returnOrderDetailId, orderId, "", returnPnrNo, cancelRefundAmounts);
                                returnConfirmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, returnConfirmParams);
                            }
                        }
                    });
                    // Declining only closes the dialog; the prepared fields are built later and
                    // nothing is sent.
                    dialogNegativeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    return;
                } else {
                    message = getString(R.string.validTrip);
                }
                // Reached only by the paths that set message without returning.
                DialogHelper.showAlert(ConfirmCancelActivity.this, message);
            }
        });
    }

    /**
     * Raw AsyncTask that posts one SOAP request on a background thread and hands the reply text to
     * handleResponse on the main thread. params[0] names the service and serves both as the action
     * for ApiClient.postSoapRequest and as the switch key in handleResponse; params[1] is the body
     * from SoapRequests. Each instance can be executed once.
     */
    public class ServiceTask extends AsyncTask {
        /**
         * Selects the case in handleResponse; fetchResponse replaces it with the service name
         * passed as the first parameter.
         */
        String type;

        public ServiceTask(String serviceType) {
            this.type = serviceType;
        }

        /**
         * Runs on the background thread; the reply string is returned unchanged for onPostExecute.
         */
        protected String fetchResponse(String... args) {
            type = args[0];
            return apiClient.postSoapRequest(args[0], args[1]);
        }

        /**
         * Runs on the main thread. An empty reply dismisses the progress dialog, clears
         * partialConfirmRequested and opens InternetErrorActivity. Any other reply is dispatched
         * on type; each case dismisses the progress dialog first, then parses into fields and
         * updates the views.
         */
        protected void handleResponse(String result) {
            // An empty reply is treated as a connection failure; clearing partialConfirmRequested
            // keeps a later Load reply from opening the confirm dialog.
            if (result.equals("")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                partialConfirmRequested = 0;
                Intent i = new Intent(ConfirmCancelActivity.this, InternetErrorActivity.class);
                startActivity(i);
                return;
            } else {
                switch (type) {
                    case "GetCancellationPolicy":
                        // Dismissal is wrapped in try because the dialog's window may already be
                        // gone.
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        parseCancellationPolicy(result, "GetCancellationPolicy");
                        parsePolicyStatus(result, "StatusMessage");
                        // Status "1" shows the policy and marks it loaded; any other status shows
                        // messageText in an alert and leaves policyLoaded false, so the next open
                        // asks again.
                        if (statusFlag.equalsIgnoreCase("1")) {
                            webView.loadData(policyHtml, "text/html", "utf-8");
                            policyLoaded = true;
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmCancelActivity.this);
                            builder.setMessage(messageText).setTitle("Alert!!..").setCancelable(false).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        break;
                    // Details reply for Load and for Confirm in partial mode. A status above 0
                    // fills the seat arrays and shows the server refund for the chosen seats;
                    // those arrays also build the final partial request.
                    case "PartialCancellationDetails":
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // Only the StatusMessage element decides success; CancellationDetails is
                        // parsed only after it passes.
                        parseCancelStatus(result, "StatusMessage");
                        if (cancelStatusCode > 0) {                                      // if status ok
                            parseCancelSeats(result, "CancellationDetails");
                            // In partial mode the reply's amounts are shown as sent, without
                            // reformatting the amount; only the percent goes through amountFormat.
                            if (partialCancelCheck.isChecked()) {
                                if (journeyType == 1) {
                                    onwardTripCheck.setChecked(true);
                                    if (onwardTripCheck.isChecked()) {
                                        // One-way: slot 0 holds the refund for the chosen seats,
                                        // e.g. "95.5" and "50" show "95.5( 50% )" and a total of
                                        // "95.5".
                                        refundAmountView.setText("" + refundAmounts[0] + "( " + amountFormat.format(Double.parseDouble(refundPercents[0])) + "% )");
                                        refundTotalView.setText("" + refundAmounts[0]);
                                    } else {
                                        refundAmountView.setText("-*-");
                                    }
                                }
                                if (journeyType == 2) {
                                    onwardTripCheck.setChecked(true);
                                    returnTripCheck.setChecked(true);
                                    if (onwardTripCheck.isChecked() && returnTripCheck.isChecked()) {
                                        // Two-way with both legs chosen: slot 0 is onward and slot
                                        // 1 return, and the total adds them, e.g. "120.5" and "80"
                                        // give "200.5". With one leg chosen the reply has one
                                        // detail in slot 0, shown on that leg's view while the
                                        // other shows "0".
                                        if (onwardSelected.length() > 0 && returnSelected.length() > 0) {
                                            refundTotalView.setText("" + amountFormat.format(Double.parseDouble(refundAmounts[0]) + Double.parseDouble(refundAmounts[1])));
                                            refundAmountView.setText("" + refundAmounts[0] + "( " + amountFormat.format(Double.parseDouble(refundPercents[0])) + "% )");
                                            returnRefundAmountView.setText("" + refundAmounts[1] + "( " + amountFormat.format(Double.parseDouble(refundPercents[1])) + "% )");
                                        } else if (onwardSelected.length() > 0) {
                                            refundTotalView.setText("" + refundAmounts[0]);
                                            refundAmountView.setText("" + refundAmounts[0] + "( " + amountFormat.format(Double.parseDouble(refundPercents[0])) + "% )");
                                            returnRefundAmountView.setText("0");
                                        } else if (returnSelected.length() > 0) {
                                            refundTotalView.setText("" + refundAmounts[0]);
                                            refundAmountView.setText("0");
                                            returnRefundAmountView.setText("" + refundAmounts[0] + "( " + amountFormat.format(Double.parseDouble(refundPercents[0])) + "% )");
                                        } else {
                                            refundTotalView.setText("-*-");
                                        }
                                    } else {
                                        // Both boxes are ticked just above, so this toast shows
                                        // only if setting them did not leave both checked.
                                        Toast.makeText(ConfirmCancelActivity.this, R.string.PleasecheckOnwardandReturntrip, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Outside partial mode the full refunds from the extras are shown
                                // for whichever legs are ticked, and "0" for a leg that is not.
                                if (returnTripCheck.isChecked() && onwardTripCheck.isChecked()) {
                                    refundTotalView.setText("" + amountFormat.format(returnRefundAmount + refundAmount));
                                    refundAmountView.setText("" + amountFormat.format(refundAmount) + "( " + amountFormat.format(Double.parseDouble(refundPercent)) + "% )");
                                    returnRefundAmountView.setText("" + amountFormat.format(returnRefundAmount) + "(" + amountFormat.format(Double.parseDouble(returnRefundPercent)) + "%)");
                                }
                                if (returnTripCheck.isChecked() && !onwardTripCheck.isChecked()) {
                                    refundTotalView.setText("" + amountFormat.format(returnRefundAmount));
                                    refundAmountView.setText("0");
                                    returnRefundAmountView.setText("" + amountFormat.format(returnRefundAmount) + "( " + amountFormat.format(Double.parseDouble(returnRefundPercent)) + "% )");
                                }
                                if (onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                                    refundTotalView.setText("" + amountFormat.format(refundAmount));
                                    refundAmountView.setText("" + amountFormat.format(refundAmount) + "( " + amountFormat.format(Double.parseDouble(refundPercent)) + "% )");
                                    returnRefundAmountView.setText("0");
                                }
                                if (!onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                                    refundTotalView.setText("0");
                                    refundAmountView.setText("0");
                                }
                            }

                            // Only after Confirm in partial mode: a yes/no dialog. Yes sends
                            // PartialConfirmCancellation built from the arrays just parsed; No
                            // clears the flag so a later Load reply opens no dialog.
                            if (partialConfirmRequested == 1) {
                                dialog = new Dialog(ConfirmCancelActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.exitdialog);
                                dialog.setCancelable(false);
                                ((TextView) dialog.findViewById(R.id.txtTitle)).setText(ConfirmCancelActivity.this.getResources().getString(R.string.cancelticket));
                                Button dialogPositiveButton = (Button) dialog.findViewById(R.id.btnPositive);
                                Button dialogNegativeButton = (Button) dialog.findViewById(R.id.btnNegative);
                                dialogPositiveButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        // Cleared so the result text is built only from the coming
                                        // confirm reply.
                                        confirmMessage = "";
                                        try {
                                            // Fills the whole-trip fields as in the full path; the
                                            // partial requests below are built from the parsed
                                            // arrays instead.
                                            if (journeyType == 1) {
                                                cancelPnrs = String.valueOf(pnrNo);
                                                cancelOrderIds = orderId;
                                                cancelOrderDetailIds = orderDetailId;
                                                cancelRefundAmounts = String.valueOf(refundAmount);
                                                onwardHash = md5(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                                cancelRequestData = onwardHash;
                                            }
                                            if (journeyType == 2) {
                                                if (returnTripCheck.isChecked() && onwardTripCheck.isChecked()) {
                                                    cancelPnrs = pnrNo + "," + returnPnrNo;
                                                    cancelOrderIds = orderId;
                                                    cancelOrderDetailIds = orderDetailId + "," + returnOrderDetailId;
                                                    cancelRefundAmounts = String.valueOf(refundAmount + returnRefundAmount);
                                                    onwardHash = md5(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                                    returnHash = md5(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                                    cancelRequestData = onwardHash + "," + returnHash;
                                                }
                                                if (returnTripCheck.isChecked() && !onwardTripCheck.isChecked()) {
                                                    cancelPnrs = String.valueOf(returnPnrNo);
                                                    cancelOrderIds = orderId;
                                                    cancelOrderDetailIds = returnOrderDetailId;
                                                    cancelRefundAmounts = String.valueOf(returnRefundAmount);
                                                    returnHash = md5(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                                    cancelRequestData = returnHash;
                                                }
                                                if (onwardTripCheck.isChecked() && !returnTripCheck.isChecked()) {
                                                    cancelPnrs = String.valueOf(pnrNo);
                                                    cancelOrderIds = orderId;
                                                    cancelOrderDetailIds = orderDetailId;
                                                    cancelRefundAmounts = String.valueOf(refundAmount);
                                                    onwardHash = md5(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|" + CipherUtil.ENCRYPTED_DATA);
                                                    cancelRequestData = onwardHash;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Picks the request by trip type and legs: one-way and
                                        // single-leg two-way send slot 0 only, a two-leg selection
                                        // sends slots 0 and 1. Each path shows its own progress
                                        // dialog first.
                                        if (partialCancelCheck.isChecked() && (onwardSelected.length() > 0 || returnSelected.length() > 0)) {
                                            if (journeyType == 1) {
                                                try {
                                                    progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                                    progressDialog.setIndeterminate(true);
                                                    progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.show();
                                                } catch (Exception e) {
                                                }
                                                new ServiceTask("PartialConfirmCancellation")
                                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"PartialConfirmCancellation", requestBuilder.buildSinglePartialConfirmCancellationRequest(custIds[0], orderDetailIds[0], orderIds[0], mOrderIds[0], refundAmounts[0], cancelSeatList[0], pnrs[0])});
                                            }
                                            // Both legs chosen: the request combines slot 0 and
                                            // slot 1, the order the details reply returned them
                                            // in.
                                            if (journeyType == 2 && onwardSelected.length() > 0 && returnSelected.length() > 0) {
                                                try {
                                                    progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                                    progressDialog.setIndeterminate(true);
                                                    progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.show();
                                                } catch (Exception e) {
                                                }
                                                // Started with execute on the serial executor,
                                                // unlike the other confirm requests, which use the
                                                // thread pool.
                                                new ServiceTask("PartialConfirmCancellation").execute(new String[]{"PartialConfirmCancellation", requestBuilder.buildPartialConfirmCancellationRequest(custIds[0], orderDetailIds[0], orderIds[0], mOrderIds[0], refundAmounts[0], cancelSeatList[0], pnrs[0], orderDetailIds[1], orderIds[1], mOrderIds[1], refundAmounts[1], cancelSeatList[1], pnrs[1])});
                                            } else {
                                                if (journeyType == 2 && onwardSelected.length() > 0) {
                                                    try {
                                                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                                        progressDialog.setIndeterminate(true);
                                                        progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                                        progressDialog.setCancelable(false);
                                                        progressDialog.show();
                                                    } catch (Exception e) {
                                                    }
                                                    new ServiceTask("PartialConfirmCancellation")
                                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"PartialConfirmCancellation", requestBuilder.buildSinglePartialConfirmCancellationRequest(custIds[0], orderDetailIds[0], orderIds[0], mOrderIds[0], refundAmounts[0], cancelSeatList[0], pnrs[0])});
                                                } else {
                                                    // Reached for one-way trips after their request was
                                                    // sent above, where it just ends the handler. For
                                                    // two-way it requires return seats before sending
                                                    // slot 0, which the return-only details reply
                                                    // filled.
                                                    if (journeyType != 2 || returnSelected.length() <= 0) {
                                                        return;
                                                    }
                                                    try {
                                                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                                        progressDialog.setIndeterminate(true);
                                                        progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                                        progressDialog.setCancelable(false);
                                                        progressDialog.show();
                                                    } catch (Exception e) {
                                                    }
                                                    new ServiceTask("PartialConfirmCancellation")
                                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"PartialConfirmCancellation", requestBuilder.buildSinglePartialConfirmCancellationRequest(custIds[0], orderDetailIds[0], orderIds[0], mOrderIds[0], refundAmounts[0], cancelSeatList[0], pnrs[0])});
                                                }
                                            }
                                        }
                                    }
                                });
                                dialogNegativeButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Declining clears the flag so a later Load reply shows no
                                        // dialog; the parsed arrays stay until the next details
                                        // reply.
                                        partialConfirmRequested = 0;
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();

                            }
                        } else {
                            // A failed details reply shows the server's message and resets the
                            // total to "0.0".
                            DialogHelper.showAlert(ConfirmCancelActivity.this, cancelStatusMessage);
                            refundTotalView.setText("0.0");
                        }
                        break;
                    // Result of a partial cancellation. A status above 0 parses the result text
                    // and ticket, shows a result dialog and hides the form so it cannot be sent
                    // again; otherwise messageText is shown in a toast and the form stays.
                    case "PartialConfirmCancellation":
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // statusCode from StatusMessage gates everything; parseConfirmCancellation
                        // below then overwrites it with the per-leg Status.
                        parseStatusCode(result, "StatusMessage");
                        if (statusCode > 0) {
                            // parseConfirmCancellation reads onwardSelected and returnSelected,
                            // which still hold the seats collected at Confirm, to decide which leg
                            // blocks the text contains.
                            parseConfirmCancellation(result, "ConfirmCancellation");
                            parseTicketPrint(result, "TicketPrint");

                            // Status 1 from the last leg element chooses between the ticket and
                            // plain result dialogs.
                            if (statusCode == 1) {
                                // With ticket text, View Ticket saves it through prefStore, passes
                                // it as the TicketPrint extra and opens TicketPrintActivity in a
                                // cleared task.
                                if (ticketPrint.length() > 0) {
                                    dialog = new Dialog(ConfirmCancelActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.exitdialog);
                                    dialog.setCancelable(false);
                                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(confirmMessage);
                                    Button dialogPositiveButton = (Button) dialog.findViewById(R.id.btnPositive);
                                    Button dialogNegativeButton = (Button) dialog.findViewById(R.id.btnNegative);
                                    dialogNegativeButton.setVisibility(View.GONE);
                                    dialogPositiveButton.setText("View Ticket");
                                    dialogPositiveButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                            Intent i = new Intent(ConfirmCancelActivity.this, TicketPrintActivity.class);
                                            i.putExtra("TicketPrint", ticketPrint);
                                            prefStore.setTicketPrint(ticketPrint);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            // finish is called before startActivity; the intent
                                            // already holds the ticket, so the order does not
                                            // affect what is shown.
                                            finish();
                                            startActivity(i);
                                        }
                                    });
                                    dialog.show();
                                } else if (ticketPrint.equals("")) {
                                    // Empty ticket text: the dialog shows confirmMessage and OK
                                    // returns to SelectJourneyActivity in a cleared task.
                                    dialog = new Dialog(ConfirmCancelActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.exitdialog);
                                    dialog.setCancelable(false);
                                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(confirmMessage);
                                    Button dialogPositiveButton = (Button) dialog.findViewById(R.id.btnPositive);
                                    Button dialogNegativeButton = (Button) dialog.findViewById(R.id.btnNegative);
                                    dialogNegativeButton.setVisibility(View.GONE);
                                    dialogPositiveButton.setText("Ok");
                                    dialogPositiveButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                            Intent i = new Intent(ConfirmCancelActivity.this, SelectJourneyActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                }
                            } else {
                                // Any other positive status still shows confirmMessage, with OK
                                // leading to SelectJourneyActivity in a cleared task.
                                dialog = new Dialog(ConfirmCancelActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.exitdialog);
                                dialog.setCancelable(false);
                                ((TextView) dialog.findViewById(R.id.txtTitle)).setText(confirmMessage);
                                Button dialogPositiveButton = (Button) dialog.findViewById(R.id.btnPositive);
                                Button dialogNegativeButton = (Button) dialog.findViewById(R.id.btnNegative);
                                dialogNegativeButton.setVisibility(View.GONE);
                                dialogPositiveButton.setText("OK");
                                dialogPositiveButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        Intent i = new Intent(ConfirmCancelActivity.this, SelectJourneyActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                            // Status 1 hides the full-cancel message line; anything else adds a
                            // short toast behind the result dialog.
                            if (statusCode == 1) {
                                messageView.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(ConfirmCancelActivity.this, "Ticket not Cancled", Toast.LENGTH_SHORT).show();
                            }
                            // The form is hidden in every outcome that reached a parse, so the
                            // booking cannot be submitted twice from this screen.
                            seatLayout.setVisibility(View.GONE);
                            cancelMsgView.setVisibility(View.GONE);
                            termsCheck.setVisibility(View.GONE);
                            termsText.setVisibility(View.GONE);
                            pnrView.setVisibility(View.GONE);
                            paxFixView.setVisibility(View.GONE);
                            paxView.setVisibility(View.GONE);
                            subRouteView.setVisibility(View.GONE);
                            journeyDateView.setVisibility(View.GONE);
                            seatNamesView.setVisibility(View.GONE);
                            totalFareView.setVisibility(View.GONE);
                            refundAmountView.setVisibility(View.GONE);
                            pnrFixView.setVisibility(View.GONE);
                            subRouteFixView.setVisibility(View.GONE);
                            journeyDateFixView.setVisibility(View.GONE);
                            seatNamesFixView.setVisibility(View.GONE);
                            totalFareFixView.setVisibility(View.GONE);
                            refundAmountFixView.setVisibility(View.GONE);
                            onwardTripCheck.setVisibility(View.GONE);
                            onwardTripButton.setVisibility(View.GONE);
                            returnPnrView.setVisibility(View.GONE);
                            returnPnrFixView.setVisibility(View.GONE);
                            returnPaxView.setVisibility(View.GONE);
                            returnPaxFixView.setVisibility(View.GONE);
                            returnSubRouteView.setVisibility(View.GONE);
                            returnJourneyDateView.setVisibility(View.GONE);
                            returnSeatNamesView.setVisibility(View.GONE);
                            returnTotalFareView.setVisibility(View.GONE);
                            returnRefundAmountView.setVisibility(View.GONE);
                            returnSubRouteFixView.setVisibility(View.GONE);
                            returnJourneyDateFixView.setVisibility(View.GONE);
                            returnSeatNamesFixView.setVisibility(View.GONE);
                            returnTotalFareFixView.setVisibility(View.GONE);
                            returnRefundAmountFixView.setVisibility(View.GONE);
                            returnTripCheck.setVisibility(View.GONE);
                            returnTripButton.setVisibility(View.GONE);
                            policyButton.setVisibility(View.GONE);
                            policyCloseButton.setVisibility(View.GONE);
                            policyLayout.setVisibility(View.GONE);
                            refundTotalFixView.setVisibility(View.GONE);
                            refundTotalView.setVisibility(View.GONE);
                            dividerView.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.GONE);
                            partialCancelCheck.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(ConfirmCancelActivity.this, "" + messageText, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Full cancellation result. statusCodeMain 1 shows refund and ticket status
                    // from CancellationDetails, anything else shows the StatusMessage text; either
                    // way the form is hidden. statusCodeMain also changes where both back paths
                    // go.
                    case "ConfirmCancellation":
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // Sets statusCodeMain, which the check below and the back handlers read.
                        parseStatusMessage(result, "StatusMessage");
                        parseRefundStatus(result, "CancellationDetails");
                        // The status line combines both refund texts, e.g. "Refund Status :
                        // Processed" followed by a blank line and the ticket status.
                        if (statusCodeMain == 1) {
                            messageView.setVisibility(View.VISIBLE);
                            messageView.setText("Refund Status : " + refundStatusMsg + "  \n\n Ticket Status : " + statusMsg);
                        } else {
                            assert statusMessage != null;
                            messageView.setVisibility(View.VISIBLE);
                            messageView.setText(statusMessage);
                        }
                        // Only messageView stays visible, holding the result text set above.
                        termsCheck.setVisibility(View.GONE);
                        termsText.setVisibility(View.GONE);
                        pnrView.setVisibility(View.GONE);
                        paxFixView.setVisibility(View.GONE);
                        paxView.setVisibility(View.GONE);
                        subRouteView.setVisibility(View.GONE);
                        journeyDateView.setVisibility(View.GONE);
                        seatNamesView.setVisibility(View.GONE);
                        totalFareView.setVisibility(View.GONE);
                        refundAmountView.setVisibility(View.GONE);
                        pnrFixView.setVisibility(View.GONE);
                        subRouteFixView.setVisibility(View.GONE);
                        journeyDateFixView.setVisibility(View.GONE);
                        seatNamesFixView.setVisibility(View.GONE);
                        totalFareFixView.setVisibility(View.GONE);
                        refundAmountFixView.setVisibility(View.GONE);
                        onwardTripCheck.setVisibility(View.GONE);
                        onwardTripButton.setVisibility(View.GONE);
                        returnPnrView.setVisibility(View.GONE);
                        returnPnrFixView.setVisibility(View.GONE);
                        returnPaxView.setVisibility(View.GONE);
                        returnPaxFixView.setVisibility(View.GONE);
                        returnSubRouteView.setVisibility(View.GONE);
                        returnJourneyDateView.setVisibility(View.GONE);
                        returnSeatNamesView.setVisibility(View.GONE);
                        returnTotalFareView.setVisibility(View.GONE);
                        returnRefundAmountView.setVisibility(View.GONE);
                        returnSubRouteFixView.setVisibility(View.GONE);
                        returnJourneyDateFixView.setVisibility(View.GONE);
                        returnSeatNamesFixView.setVisibility(View.GONE);
                        returnTotalFareFixView.setVisibility(View.GONE);
                        returnRefundAmountFixView.setVisibility(View.GONE);
                        returnTripCheck.setVisibility(View.GONE);
                        returnTripButton.setVisibility(View.GONE);
                        policyButton.setVisibility(View.GONE);
                        policyCloseButton.setVisibility(View.GONE);
                        policyLayout.setVisibility(View.GONE);
                        refundTotalFixView.setVisibility(View.GONE);
                        refundTotalView.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        partialCancelCheck.setVisibility(View.GONE);
                        // Hides the onward seat rows together with the outer seat layout.
                        onwardSeatLayout.setVisibility(View.GONE);
                        onwardSeatLayout.setVisibility(View.GONE);
                        seatLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Casts the raw parameter array back to String[]; every caller passes two strings, the
         * service name and the request body.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResponse((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A screen destroyed while the request ran (rotated, recreated) has no window left
            // for dialogs.
            if (isDestroyed()) {
                return;
            }
            // The cast holds because fetchResponse returns the reply as a String.
            handleResponse((String) result);
        }

    }

}
