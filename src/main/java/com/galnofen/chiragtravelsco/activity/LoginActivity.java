/*
 * Signs a customer in against a SOAP service and stores the app settings the server returns.
 * onCreate saves device and package details into SessionStore and static CipherUtil fields, then
 * starts a version check. The login button validates email and password, checks connectivity and
 * the stored activity status, then sends a login request. Both requests run in RequestTask, whose
 * onPostExecute passes the reply to handleResponse. handleResponse calls the parse methods, which
 * write the XML values into this activity's fields, and then reads those fields, so each parse
 * must run before its fields are used. A successful login saves the customer and opens journey
 * selection as a new task.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.crypto.CipherUtil;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginActivity extends BaseActivity {
    /**
     * Filled by splitting the server's "Activity" text on commas; handleResponse passes its first
     * seventeen entries to saveActivityStatus.
     */
    private String[] journeyActivities;

    private CheckBox showPasswordCheckBox;
    private EditText emailInput, passwordInput;
    private Button loginButton;
    /**
     * Written by the parse methods; a tag that is missing or not a number leaves the earlier value
     * in place, so customerId stays 0 until a login reply carries a CustID.
     */
    private int customerId, versionCode, downloadType, uploadingFlag, displayFlag, userId;
    private String activityNames = "", customerName, customerEmail, loginStatus, whatsNew,
            uploadingMessage, logTag = "LoginActivity", loginMessage,
            feedbackStatus, customerMobile, feedbackMessage;
    private ApiClient apiClient = new ApiClient();
    /**
     * Created along with the activity object, before onCreate; it supplies the userId sent with
     * each login and receives the saved login details.
     */
    private SessionStore loginSession = new SessionStore(this);
    private SoapRequests requestBuilder = new SoapRequests();
    private ProgressDialog progressDialog;
    private NetworkChecker connectionChecker;
    private SessionStore sessionManager;
    /**
     * The stored activity status split on commas; only its first entry is checked before logging
     * in.
     */
    private String[] statusParts;

    /**
     * Shows a cancelable spinner, skipped if the activity is finishing, and posts the version
     * request. handleResponse calls this again after an empty reply, so the check repeats until
     * the server answers with text.
     */
    public void checkAppVersion() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.PleaseWait));
            progressDialog.setCancelable(true);
            if (!isFinishing())
                progressDialog.show();
        } catch (Exception e) {
        }
        // execute runs on AsyncTask's serial executor, unlike the login request below.
        new RequestTask("ApplicationVersionCheck")
                .execute(new String[]{"ApplicationVersionCheck", requestBuilder.buildVersionCheckRequest(0)});
    }

    /**
     * Copies StatusMessage and Status from each element named nodeName into feedbackMessage and
     * feedbackStatus, so with several matches the last one wins. The loop runs i up to getLength
     * inclusive; item at that index returns null under DOM, and the null check skips it. A missing
     * child makes item(0) null, the call on it throws, the catch swallows it, and the field keeps
     * its old value.
     */
    public void parseFeedback(String xmlResponse, String nodeName) {
        Document doc = null;
        doc = apiClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(nodeName);
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        feedbackMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        feedbackStatus = e.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void parseVersionInfo(String xmlResponse, String nodeName) {
        Document doc = null;
        doc = apiClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(nodeName);
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        versionCode = Integer.parseInt(e.getElementsByTagName(
                                "VersionCode").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        downloadType = Integer.parseInt(e.getElementsByTagName(
                                "AppDownloadType").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        activityNames = e.getElementsByTagName("Activity").item(0).getTextContent();
                        // Text of length 0 or 1 is not split, so journeyActivities keeps its
                        // previous array, or null before any split.
                        if (activityNames != null && activityNames.length() > 1)
                            journeyActivities = activityNames.split(",");
                    } catch (Exception ex) {
                    }
                    try {
                        whatsNew = e.getElementsByTagName("WhatsNew").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        displayFlag = Integer.parseInt(e.getElementsByTagName(
                                "IsDisplayDisplay").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        uploadingFlag = Integer.parseInt(e.getElementsByTagName(
                                "IsApplicationUploading").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        uploadingMessage = e.getElementsByTagName(
                                "UploadingMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        activityNames = e.getElementsByTagName("Activity").item(0).getTextContent();
                        if (activityNames != null && activityNames.length() > 1)
                            journeyActivities = activityNames.split(",");
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Reads the customer fields from the LoginDetails element; for example "<CustID>42</CustID>"
     * sets customerId to 42, which handleResponse then requires to be above 0.
     */
    public void parseCustomerDetails(String xmlResponse, String nodeName) {
        Document doc = null;
        doc = apiClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(nodeName);
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        customerId = Integer.parseInt(e.getElementsByTagName(
                                "CustID").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        customerName = e.getElementsByTagName("CustName").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerEmail = e.getElementsByTagName("CustEmail").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerMobile = e.getElementsByTagName("CustMobile").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Used for both the login and version replies, so the version check also overwrites
     * loginStatus and loginMessage with its own StatusMessage values.
     */
    public void parseStatusMessage(String xmlResponse, String nodeName) {
        Document doc = null;
        doc = apiClient.parseXml(xmlResponse);
        NodeList nodes = doc.getElementsByTagName(nodeName);
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e != null) {
                    try {
                        loginMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        loginStatus = e.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(LoginActivity.this,
                    SelectJourneyActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
        } catch (Exception e) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView title = (TextView) findViewById(R.id.txtTitle_Base);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.ib_menuButton);
        // The base layout's menu button becomes a back arrow that does the same as the back key,
        // but with the two slide animations in the opposite order.
        btnMenu.setImageResource(R.drawable.ic_action_back);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        SelectJourneyActivity.class);
                startActivity(intent);
                finish();
                try {
                    overridePendingTransition(R.anim.slide_right,
                            R.anim.slide_left);
                } catch (Exception e) {
                }
            }
        });
        title.setText(R.string.SignIn);
        title.setBackgroundColor(getResources().getColor(R.color.dateColor));

        showPasswordCheckBox = (CheckBox) findViewById(R.id.Chk_ShowPassword_login);
        // Replaces the process-wide handler for uncaught exceptions on every thread, tagged with
        // logTag, each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                logTag));
        connectionChecker = new NetworkChecker(this);
        loginButton = (Button) findViewById(R.id.btnlogin);
        // Read once here and reused for every login request from this screen.
        userId = loginSession.getUserId();
        emailInput = (EditText) findViewById(R.id.txtEmail_login);
        passwordInput = (EditText) findViewById(R.id.rg_login_password);
        sessionManager = new SessionStore(
                this);
        // ANDROID_ID is kept in the static SplashScreen.deviceId and copied into CipherUtil below.
        SplashScreen.deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        assert pinfo != null;
        // Saves the installed versionCode and versionName; getPackageInfo for this app's own
        // package name is expected to succeed.
        sessionManager.saveAppVersion(pinfo.versionCode, pinfo.versionName);

        try {
            // Each CipherUtil assignment has its own try so one failure does not skip the rest.
            CipherUtil.deviceId = SplashScreen.deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CipherUtil.appVersionCode = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CipherUtil.appVersionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Builds the device model, then " :: ", then the Android release string.
            CipherUtil.deviceOsVersion = Build.MODEL + " :: "
                    + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version check starts on every creation of this screen; its cancelable spinner lets
        // the user dismiss it and log in before it returns.
        checkAppVersion();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!emailInput
                        .getText()
                        .toString()
                        .matches(
                                "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+")) {
                    DialogHelper.showMessage(LoginActivity.this, getString(R.string.ValidMail));
                } else if (passwordInput.getText().toString().length() > 0) {
                    if (connectionChecker.isConnected()) {
                        statusParts = sessionManager.getActivityStatus()
                                .split(",");
                        // A leading "0" marks the app as disabled
                        if (statusParts[0].equals("0")) {
                            Intent intent = new Intent(getApplicationContext(),
                                    DisabledActivity.class);
                            // Passes "SplashScreen" under the "Activity" key, and finishing login
                            // keeps back from returning here.
                            intent.putExtra("Activity", "SplashScreen");
                            startActivity(intent);
                            finish();
                        } else {
                            try {
                                progressDialog = new ProgressDialog(
                                        LoginActivity.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setMessage(getString(R.string.PleaseWait));
                                progressDialog.setCancelable(true);
                            } catch (Exception e) {
                            }
                            if (!isFinishing())
                                progressDialog.show();

                            // Using the thread pool lets login run while the serial executor may
                            // still be busy with the version check. The request carries userId and
                            // the typed email and password.
                            new RequestTask("MyBookingLogin")
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            new String[]{"MyBookingLogin",
                                            requestBuilder
                                                    .buildMyBookingLoginRequest(
                                                            userId,
                                                            emailInput
                                                                    .getText()
                                                                    .toString(),
                                                            passwordInput.getText()
                                                                    .toString())});
                        }
                    } else {
                        // When offline no request is sent; the alert cannot be cancelled by
                        // touching outside it, and its OK button only closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                LoginActivity.this);
                        builder.setMessage(R.string.NoInternetConnection)
                                .setTitle(getString(R.string.Alert))
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog baseAlert = builder.create();
                        baseAlert.show();
                    }
                } else {
                    DialogHelper.showMessage(LoginActivity.this, getString(R.string.validPwd));
                }
            }
        });

        showPasswordCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isChecked) {
                            passwordInput
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        } else {
                            passwordInput
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        }
                        // Changing the transformation can move the cursor, so it is put back at
                        // the end of the text.
                        passwordInput.setSelection(passwordInput.getText()
                                .toString().length());
                    }
                });

        // Sign-up and forgot-password open on top without finishing login, so back from them
        // returns here.
        findViewById(R.id.txt_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this,
                        RegistrationActivity.class);
                startActivity(intent);
                try {
                    overridePendingTransition(R.anim.slide_right,
                            R.anim.slide_left);
                } catch (Exception e) {
                }
            }
        });

        findViewById(R.id.txt_forgetpassword).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(LoginActivity.this,
                                Activity_ForgotPassword.class);
                        startActivity(intent);
                        try {
                            overridePendingTransition(R.anim.slide_right,
                                    R.anim.slide_left);
                        } catch (Exception e) {
                        }
                    }
                });

    }

    /**
     * requestName chooses the branch of handleResponse; callers also pass the same string as the
     * first request parameter.
     */
    public class RequestTask extends AsyncTask {
        String requestName;

        public RequestTask(String requestName) {
            this.requestName = requestName;
        }

        /**
         * Runs on the background thread; params[0] is the operation name and params[1] the request
         * built by SoapRequests. handleResponse treats an empty returned string as a failed
         * network call.
         */
        protected String runRequest(String... params) {
            return apiClient.postSoapRequest(params[0], params[1]);
        }

        protected void handleResponse(String result) {
            // On an empty reply the spinner closes. The version check shows a message and restarts
            // itself. Any other request opens InternetErrorActivity with no extras, so its caller
            // becomes "other" and a retry there only closes it, returning to this screen.
            if (result.equals("")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                if (!requestName.equals("ApplicationVersionCheck")) {
                    Intent intent = new Intent(LoginActivity.this,
                            InternetErrorActivity.class);
                    startActivity(intent);
                } else {
                    DialogHelper.showMessage(LoginActivity.this, getString(R.string.networkConnection));
                    checkAppVersion();
                    return;
                }
            } else {
                AlertDialog.Builder builder;
                AlertDialog baseAlert;
                if (requestName.equals("MyBookingLogin")) {

                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    parseCustomerDetails(result, "LoginDetails");
                    parseStatusMessage(result, "StatusMessage");
                    // Login succeeds only when Status is exactly "1" and CustID is above 0; a
                    // reply with Status "1" and CustID 0 shows the server's StatusMessage instead.
                    if (loginStatus.equals("1") && customerId > 0) {
                        loginSession.saveLoginDetails(true, customerName,
                                customerMobile,
                                customerEmail);
                        loginSession.saveCustomerId(customerId);
                        // Stores the password exactly as typed into the field.
                        loginSession.savePassword(passwordInput.getText().toString());
                        loginSession.setLoggedIn(true);
                        // accountView belongs to BaseActivity and is shown once the customer is
                        // logged in.
                        accountView.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(getApplicationContext(),
                                SelectJourneyActivity.class);
                        // Clearing the task removes this screen and everything below it, so back
                        // from journey selection cannot return to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        try {
                            overridePendingTransition(R.anim.slide_right,
                                    R.anim.slide_left);
                        } catch (Exception e) {
                        }
                    } else {
                        // On failure the alert shows the StatusMessage text from the server as it
                        // is.
                        builder = new AlertDialog.Builder(
                                LoginActivity.this);
                        builder.setMessage(loginMessage)
                                .setTitle(getString(R.string.alert))
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });

                        baseAlert = builder.create();
                        baseAlert.show();
                    }
                } else if (requestName.equals("ForgetPassword")) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    parseFeedback(result, "SendFeedBack");
                    if (feedbackStatus.equalsIgnoreCase("1")) {
                        builder = new AlertDialog.Builder(
                                LoginActivity.this);
                        builder.setMessage(feedbackMessage)
                                .setTitle(R.string.Alert)
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });

                        baseAlert = builder.create();
                        baseAlert.show();
                    } else {
                        builder = new AlertDialog.Builder(
                                LoginActivity.this);
                        builder.setMessage(feedbackMessage)
                                .setTitle(getString(R.string.alert))
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });

                        baseAlert = builder.create();
                        baseAlert.show();
                    }
                }
            }
            // Runs outside the empty-reply check, but that branch returns for the version check,
            // so result here is always non-empty.
            if (requestName.equals("ApplicationVersionCheck")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                parseVersionInfo(result, "ApplicationVersion");
                parseStatusMessage(result, "StatusMessage");

                // The same parsed versionCode fills both of the first two arguments.
                sessionManager.saveVersionInfo(
                        versionCode, versionCode, downloadType);

                sessionManager.saveUploadInfo(displayFlag,
                        whatsNew, uploadingFlag, uploadingMessage);

                // activityNames may still hold text from an earlier reply. Indexes 0 to 16 require
                // at least seventeen comma-separated entries in that text, for example seventeen
                // values such as "1,1,…,1".
                if (activityNames != null && activityNames.length() > 1) {
                    sessionManager.saveActivityStatus(journeyActivities[0],
                            journeyActivities[1], journeyActivities[2],
                            journeyActivities[3], journeyActivities[4],
                            journeyActivities[5], journeyActivities[6],
                            journeyActivities[7], journeyActivities[8],
                            journeyActivities[9], journeyActivities[10],
                            journeyActivities[11], journeyActivities[12],
                            journeyActivities[13], journeyActivities[14],
                            journeyActivities[15], journeyActivities[16]);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A String[] passed to execute becomes the varargs array itself, so the cast back to
            // String[] holds.
            return runRequest(((String[]) params));
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, which lets handleResponse touch dialogs,
            // views and activity navigation.
            handleResponse((String) result);
        }
    }
}
