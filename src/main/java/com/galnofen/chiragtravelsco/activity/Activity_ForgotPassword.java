/*
 * Shows a form for an email address and a mobile number, checks both, and sends a forgot-password
 * SOAP request on a background task. The submit handler checks for a network connection, then the
 * email's presence and pattern, then the number's length. It then resets status to "0", shows a
 * blocking progress dialog and starts ForgetPasswordTask with a request built from the stored user
 * id and both fields. The task posts the request off the main thread. Back on the main thread it
 * closes the dialog and, on an empty reply, opens InternetErrorActivity. Otherwise it parses the
 * reply into the shared status and statusMessage fields and shows the message in an alert. A
 * status of "1" closes the screen once the alert is acknowledged; any other status leaves the form
 * open.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Activity_ForgotPassword extends BaseActivity {
    private EditText emailField;
    private EditText mobileField;
    private Button submitButton;
    /**
     * Set to "0" before each request and overwritten by parseResponse; onPostExecute treats "1",
     * in any case, as success.
     */
    private String status;
    private String statusMessage;

    private ApiClient apiClient = new ApiClient();
    private SoapRequests requestBuilder;
    private SessionStore sessionManager;
    /**
     * Read from the session store in onCreate and sent with every forgot-password request.
     */
    private int userId;

    private NetworkChecker networkChecker;
    /**
     * A new dialog is built on each submit; onPostExecute and onDestroy close it.
     */
    private ProgressDialog progressDialog;
    private String tag;

    /**
     * The session store is given the activity itself here, before onCreate has run.
     */
    public Activity_ForgotPassword() {
        requestBuilder = new SoapRequests();
        sessionManager = new SessionStore(this);
        tag = "Activity_ForgotPassword";
    }

    /**
     * params[0] names the request and params[1] carries its body. requestType picks the reply
     * handling, and only "ForgetPassword" is handled.
     */
    public class ForgetPasswordTask extends AsyncTask<String, Void, String> {
        String requestType;

        public ForgetPasswordTask(String requestType) {
            this.requestType = requestType;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the returned string is handed to onPostExecute on the
            // main thread.
            return apiClient.postSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            // A screen destroyed while the request ran (rotated, recreated) has no window left
            // for dialogs.
            if (isDestroyed()) {
                return;
            }
            // An empty reply counts as a connection failure, so the user is sent to
            // InternetErrorActivity instead of seeing an alert.
            if (response.equals("")) {
                try {
                    // Any exception from closing the dialog is swallowed, so navigation to the
                    // error screen still happens.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                }
                Intent intent = new Intent(Activity_ForgotPassword.this, InternetErrorActivity.class);
                startActivity(intent);
            } else {
                if (requestType.equals("ForgetPassword")) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ex) {
                    }
                    // If the reply lacks a SendFeedBack element or its Status tag, status keeps
                    // the "0" set on submit, so the failure branch runs. statusMessage keeps
                    // whatever value it held before.
                    parseResponse(response, "SendFeedBack");

                    if (status.equalsIgnoreCase("1")) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ForgotPassword.this);
                            builder.setMessage(statusMessage)
                                    .setTitle(getString(R.string.alert))
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                    // The screen closes only after the user acknowledges
                                                    // a successful reset.
                                                    finish();
                                                }
                                            });
                            builder.create().show();
                        } catch (Exception ex) {
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ForgotPassword.this);
                        builder.setMessage(statusMessage)
                                .setTitle(getString(R.string.alert))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Only the alert closes, so the entered values stay
                                                // in place for correction and another submit.
                                                dialog.cancel();
                                            }
                                        });
                        builder.create().show();
                    }
                }
            }
        }
    }

    /**
     * Finds every element named tagName and copies the text of its first StatusMessage and Status
     * children into the shared fields; with several matches, the last one wins. A missing child
     * makes item(0) yield null, the call on it throws, and the catch leaves that field unchanged.
     * The index equal to getLength yields null from item, which the null check skips.
     */
    public void parseResponse(String xmlData, String tagName) {
        Document xmlDoc = apiClient.parseXml(xmlData);
        NodeList nodeList = xmlDoc.getElementsByTagName(tagName);
        if (nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); ++i) {
                Node node = nodeList.item(i);
                if (node != null) {
                    Element element = (Element) node;
                    try {
                        statusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        status = element.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog of a request still running, so its window does not leak.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        emailField = findViewById(R.id.et_EmailAddress);
        mobileField = findViewById(R.id.et_MobileNo);
        submitButton = findViewById(R.id.btn_submit);

        TextView title = findViewById(R.id.txtTitle_Base);
        title.setText(R.string.Forgot_Password);
        title.setBackgroundColor(getResources().getColor(R.color.dateColor));

        ImageButton backButton = findViewById(R.id.ib_menuButton);
        backButton.setImageResource(R.drawable.ic_action_back);

        userId = sessionManager.getUserId();
        networkChecker = new NetworkChecker(this);

        // Installs the crash handler as the default for uncaught exceptions on threads without
        // their own handler, tagged with this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, tag));

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!networkChecker.isConnected()) {
                    DialogHelper.showMessage(
                            Activity_ForgotPassword.this,
                            getString(R.string.networkConnection));
                } else {
                    // Checks run in order and stop at the first failure: empty email shows
                    // validEmail, a pattern mismatch shows EnterValidEmailAddress, and a number
                    // under 10 characters shows validPhone.
                    if (emailField.getText().toString().length() > 0) {
                        if (emailField.getText().toString()
                                .matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                            // Counts characters, not digits: "9876543210" passes with 10, and a
                            // 9-character entry is rejected.
                            if (mobileField.getText().toString().length() >= 10) {
                                // Resets the result so a reply without a Status tag cannot reuse a
                                // "1" from an earlier attempt.
                                status = "0";
                                try {
                                    progressDialog = new ProgressDialog(
                                            Activity_ForgotPassword.this);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog
                                            .setMessage(getString(R.string.VerifyEmail));
                                    // The dialog cannot be dismissed with back, so the user waits
                                    // until onPostExecute or onDestroy closes it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // Any exception while building the dialog or the request is
                                    // caught silently, and no message is shown.
                                    new ForgetPasswordTask("ForgetPassword")
                                            .execute(
                                                    "ForgetPassword",
                                                    requestBuilder
                                                            .buildForgetPasswordRequest(
                                                                    userId,
                                                                    emailField.getText().toString(),
                                                                    mobileField.getText().toString()));
                                } catch (Exception ex) {
                                }
                            } else {
                                DialogHelper.showMessage(
                                        Activity_ForgotPassword.this,
                                        getString(R.string.validPhone));
                            }
                        } else {
                            DialogHelper.showMessage(
                                    Activity_ForgotPassword.this,
                                    getString(R.string.EnterValidEmailAddress));
                        }
                    } else {
                        DialogHelper.showMessage(
                                Activity_ForgotPassword.this,
                                getString(R.string.validEmail));
                    }
                }
            }
        });
    }
}
