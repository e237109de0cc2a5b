/*
 * Shows a ticket page in a WebView, starting from the URL kept in the session store, and reacts to
 * each page the view loads. The page callbacks record the latest non-blank URL in ticketUrl, which
 * the retry button of the network error dialog reloads. A finished URL containing "ticket" marks
 * the booking as done in the session and runs the network check. A URL naming an error, index,
 * news, status or cancel page blanks the view and shows a dialog that leads back to
 * SelectJourneyActivity. The back key, the toolbar button and the dialogs' leave buttons all start
 * that activity as a fresh task and finish this screen.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

public class TicketPrintActivity extends BaseActivity {
    private WebView webView;
    /**
     * ticketUrl starts as the session's print URL and is then replaced by each non-blank URL the
     * view starts or finishes, so it always points at the last real page for a retry. currentUrl
     * is used only for the first load.
     */
    private String ticketUrl, currentUrl;
    private Dialog errorDialog;
    private SessionStore session;
    private NetworkChecker networkChecker;

    @Override
    public void onBackPressed() {
        Intent i = new Intent(TicketPrintActivity.this,
                SelectJourneyActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing task, so pressing back in
        // SelectJourneyActivity cannot return to this ticket screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        // activity animation
        try {
            // Applied after finish so that the slide plays for the close; any failure here is
            // ignored because the screen is already leaving.
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_print);

        // Installed as the default handler, so uncaught exceptions on threads without their own
        // handler go to CrashHandler, labelled with this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                "TicketPrintActivity"));

        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_menuButton);
        backBtn.setImageResource(R.drawable.ic_action_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(TicketPrintActivity.this,
                        SelectJourneyActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                // activity animation
                try {
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                } catch (Exception e) {
                }
            }
        });
        TextView title = (TextView) findViewById(R.id.txtTitle_Base);
        title.setText("Ticket Print");
        title.setBackgroundColor(getResources().getColor(R.color.dateColor));
        session = new SessionStore(this);
        // Add network checker
        networkChecker = new NetworkChecker(this);
        webView = (WebView) findViewById(R.id.web_ticket);
        ticketUrl = session.getTicketPrintUrl();
        // Shown before the first load. It is final because the WebView callbacks capture it:
        // onPageStarted shows it again and onPageFinished or onReceivedError dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                "loading, please wait...", true);
        // The map stays empty, so loadUrl sends no extra headers. The retry button reuses this
        // same map.
        final Map<String, String> headers = new HashMap<String, String>();
        webView.getSettings().setJavaScriptEnabled(true);
        //To get alert
        webView.setWebChromeClient(new WebChromeClient());

        currentUrl = ticketUrl;

        // Fix for android 5+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5 and later, this lets the WebView load some non-HTTPS content inside an
            // HTTPS page instead of blocking all of it.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(currentUrl, headers);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
                try {
                    // Skipping about:blank keeps the blank page that follows an error from
                    // overwriting the URL the retry should load. A null url throws here, and the
                    // catch ignores it.
                    if (!url.contains("about:blank")) {
                        ticketUrl = url;
                    }
                } catch (Exception ex) {
                }

                // This tests url, so the about:blank loaded after an error saves nothing. Every
                // finished page that matches saves the status and runs check() again.
                if (url.contains("Ticket") || url.contains("ticket")) {
                    // Only the flag is new; the booking id, order hash and PNR are read back from
                    // the session and saved again unchanged.
                    session.saveBookingStatus(true, session.getBookingId(), session.getOrderHash(), session.getPnrNo());
                    // Call checker class
                    networkChecker.check();
                } else {
                    // contains is case-sensitive, which is why both spellings are listed. The
                    // ticket test runs first, so a URL such as TicketCancel.aspx saves the booking
                    // instead of matching here. Any URL with "cancel" anywhere, even in its query,
                    // such as Pay.aspx?cancel=1, shows the cancel dialog.
                    if (url.contains("Error.aspx")|| url.contains("error.aspx")||
                            url.contains("LatestNews.aspx") ||
                            url.contains("Index.aspx")||url.contains("transtatus.aspx") ||
                            url.contains("index.aspx")||
                            url.contains("Cancel_txn.jsp") || url.contains("cancel_txn.jsp")||
                            url.contains("Cancel") ||url.contains("cancel")) {
                        // Finishing about:blank calls onPageFinished again, but that URL matches
                        // neither branch, so no second dialog opens.
                        webView.loadUrl("about:blank");

                        // setCancelable(false) keeps the back key from closing the dialog, so its
                        // single OK button is the only way out.
                        errorDialog = new Dialog(TicketPrintActivity.this);
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.setContentView(R.layout.exitdialog);
                        errorDialog.setCancelable(false);
                        // set title of Dialog
                        TextView dialogTitle = (TextView) errorDialog
                                .findViewById(R.id.txtTitle);
                        dialogTitle.setText(getResources().getString(R.string.cancelerror));
                        // set Dialog YES button and its Listener
                        Button positiveButton = (Button) errorDialog
                                .findViewById(R.id.btnPositive);
                        positiveButton.setText(getResources().getString(R.string.ok));
                        // Hide Negative button
                        Button negativeButton = (Button) errorDialog
                                .findViewById(R.id.btnNegative);
                        negativeButton.setVisibility(View.GONE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                errorDialog.cancel();
                                Intent i = new Intent(
                                        TicketPrintActivity.this,
                                        SelectJourneyActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        });
                        // Display Dialog
                        errorDialog.show();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording the URL when loading starts means that a page failing before it
                // finishes is still the one the retry reloads.
                super.onPageStarted(view, url, favicon);
                try {
                    if (!url.contains("about:blank")) {
                        ticketUrl = url;
                    }
                } catch (Exception ex) {
                }
                try {
                    progressDialog.show();
                } catch (Exception e) {
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                try {
                    // Stopping and blanking replaces the failed page behind the dialog with an
                    // empty one.
                    view.stopLoading();
                    view.loadUrl("about:blank");
                } catch (Exception e) {
                }
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                }

                errorDialog = new Dialog(TicketPrintActivity.this);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.exitdialog);
                errorDialog.setCancelable(false);
                // set title of Dialog
                TextView dialogTitle = (TextView) errorDialog
                        .findViewById(R.id.txtTitle);
                // The same no-connection title is shown for every error code.
                dialogTitle.setText(getResources().getString(R.string.nointernetconnection));
                // set Dialog YES button and its Listener
                Button positiveButton = (Button) errorDialog
                        .findViewById(R.id.btnPositive);
                positiveButton.setText(getResources().getString(R.string.tryagain));
                Button negativeButton = (Button) errorDialog
                        .findViewById(R.id.btnNegative);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.cancel();
                        // Reloads the last non-blank URL. For example, if a page such as
                        // Ticket.aspx?id=5 failed, onPageStarted has already stored it, so that
                        // page is requested again.
                        webView.loadUrl(ticketUrl, headers);
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.cancel();
                        Intent i = new Intent(TicketPrintActivity.this,
                                SelectJourneyActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                });

                // Display Dialog
                errorDialog.show();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // the default handling cancels loads with certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });
    }
}
