/*
 * Screen shown after a crash. When the launching intent carries extras, it reads the crash time,
 * stack trace, device info, screen name and version. It adds the device's first non-loopback IPv4
 * address, the session user's name or "Guest", and the Android ID. If the device is online, it
 * posts the report in the background through InsertExceptionTask, whose reply is parsed into the
 * response field. Both back and Retry restart SplashScreen as a fresh task and close this screen.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.NetworkChecker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExceptionHandlerActivity extends Activity {
    private TextView errorMessage;
    private ImageButton retryButton;
    private SessionStore sessionManager;
    private NetworkChecker networkChecker;
    private SoapRequests requestBuilder;
    private ApiClient apiClient;
    /**
     * Holds the text of the response element from the server's reply to the crash report.
     */
    private String response;

    private String crashTime;
    private String stackTrace;
    private String versionName;
    private String deviceInfo;
    private String activityName;
    private String androidId;
    private String userName;
    private Bundle extras;
    private String ipAddress;

    public ExceptionHandlerActivity() {
        requestBuilder = new SoapRequests();
        apiClient = new ApiClient();
    }

    /**
     * params[0] names the request and params[1] carries its body; only replies to
     * "insertException" are parsed.
     */
    public class InsertExceptionTask extends AsyncTask<String, Void, String> {
        String requestType;

        public InsertExceptionTask(String type) {
            requestType = type;
        }

        @Override
        protected String doInBackground(String... params) {
            return apiClient.postApiRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result means the post failed, and the report is dropped without telling the
            // user.
            if (!result.equals("")) {
                if (requestType.equals("insertException")) {
                    try {
                        parseResponse(result, "return");
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface
                        .getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }

    /**
     * Copies the text of the first "response" child of each tagName element; with several matches,
     * the last one wins. The instanceof check also skips the null that item returns at index
     * getLength.
     */
    public void parseResponse(String xmlData, String tagName) {
        Document xmlDoc = apiClient.parseXml(xmlData);
        NodeList nodeList = xmlDoc.getElementsByTagName(tagName);
        for (int i = 0; i <= nodeList.getLength(); ++i) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                try {
                    response = element.getElementsByTagName("response").item(0).getTextContent();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashScreen.class);
        // CLEAR_TASK with NEW_TASK empties the existing back stack, so the app restarts from the
        // splash screen with no crashed screens behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_error);

        errorMessage = findViewById(R.id.tv_ErrorMsg);
        retryButton = findViewById(R.id.btn_Retry);
        sessionManager = new SessionStore(this);
        networkChecker = new NetworkChecker(this);

	/*
     * Receive the Android Stack Trace and Device Info after Crash
	 */
        extras = getIntent().getExtras();
        // Without extras, no report is sent and only the retry button is wired.
        if (extras != null) {
            errorMessage.setText("Please try again");

            // These are the keys the launching intent must use for the report values; a missing
            // key yields null.
            crashTime = extras.getString("DNT_REPORT");
            stackTrace = extras.getString("STACKTRACE_REPORT");
            deviceInfo = extras.getString("DEVICEINFO_REPORT");
            activityName = extras.getString("ACTIVITY_NAME");
            versionName = extras.getString("VERSIONNAME_REPORT");
            ipAddress = getLocalIpAddress();
            // Uses the stored name only while the session reports a login; otherwise it uses
            // "Guest".
            userName = sessionManager.isLoggedIn()
                    ? sessionManager.getName() : "Guest";
            androidId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // When offline, the report is not sent, and nothing here keeps it for later.
            if (networkChecker.isConnected()) {
                try {
                    // The builder escapes every value for the XML body. If any of the five values
                    // below is absent, requireNonNull throws and the catch drops the report.
                    new InsertExceptionTask("insertException").execute(
                            "insertException",
                            requestBuilder.buildInsertExceptionRequest(
                                    "ExampleCoachApp",
                                    versionName,
                                    crashTime,
                                    ipAddress,
                                    Objects.requireNonNull(androidId),
                                    Objects.requireNonNull(activityName),
                                    Objects.requireNonNull(userName),
                                    Objects.requireNonNull(stackTrace),
                                    Objects.requireNonNull(deviceInfo)));
                } catch (Exception ex) {
                }
            }
        }

        // Retry restarts the app the same way as back: a cleared task starting at SplashScreen.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        ExceptionHandlerActivity.this,
                        SplashScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
