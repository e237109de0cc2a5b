/*
 * Fetches a bus's live-tracking link from a SOAP service and shows it in a WebView. onCreate sets
 * the layout and calls startTracking. That method reads the order and PNR numbers and the user id,
 * shows a progress dialog that cannot be cancelled, and starts BusLocationTask. The task posts the
 * request off the UI thread. Back on the UI thread, it parses the BusLocation element into the
 * trackUrl, status and message fields that it shares with the activity. An empty response opens
 * InternetErrorActivity; otherwise the URL is loaded, or an alert shows the message or "No data
 * found" and closes the screen on OK.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrackMyBusActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;

    private int orderNo, pnrNo, userId;
    /**
     * Used both by the task, for the network call, and by parseBusLocation, for turning the reply
     * into a DOM document.
     */
    private ApiClient apiClient = new ApiClient();
    private ProgressDialog progressDialog;
    private SessionStore session;
    private WebView busWebView;

    /**
     * An empty string means that value was not received. updateInUI tests these fields after
     * parsing to choose between loading the page and showing an alert.
     */
    private String trackUrl = "", status = "", message = "";

    private SoapRequests requestBuilder = new SoapRequests();

    /**
     * orderNo and pnrNo come from intent extras and are 0 when absent. userId comes from the
     * session. This must run after setContentView because it looks up views.
     */
    public void startTracking (){
        Intent intent = getIntent();
        orderNo = intent.getIntExtra("orderNo", 0);
        pnrNo = intent.getIntExtra("pnrNo",0);

        backButton = (ImageButton)findViewById(R.id.ib_menuButton);
        titleView = (TextView)findViewById(R.id.txtTitle_Base);
        backButton.setImageResource(R.drawable.ic_action_back);

        session = new SessionStore(this);
        userId = session.getUserId();

        // Handle home button event
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // activity animation
                try {
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                } catch (Exception e) {

                }
            }
        });

        busWebView = (WebView)findViewById(R.id.wvTrackMyBus);
        busWebView.getSettings().setJavaScriptEnabled(true);

        titleView.setText(R.string.track_my_bus);
        titleView.setBackgroundColor(getResources().getColor(R.color.dateColor));

        try
        {
            // Dismisses any earlier dialog before the field is replaced, so a repeated call does
            // not leave an orphaned dialog on screen.
            if (progressDialog != null)
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            // Here we start our dialog
            progressDialog = new ProgressDialog(TrackMyBusActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        catch (Exception e)
        {
        }

        //Call bus location method
        // The thread-pool executor lets this run alongside other AsyncTasks instead of queueing
        // serially. params[0] is the SOAP method name and params[1] the request body.
        new BusLocationTask("GetBusLocation").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetBusLocation", requestBuilder.buildBusLocationRequest(userId, orderNo, pnrNo)});
    }

    /**
     * A raw AsyncTask, so parameters arrive as Object[] and the result as Object. requestType is
     * set in the constructor and set again from params[0], which here holds the same name.
     */
    public class BusLocationTask extends AsyncTask {
        String requestType;

        public BusLocationTask(String requestType){
            this.requestType=requestType;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because startTracking passes an actual String[] as the varargs array.
            return performBackgroundTask((String[])params);
        }

        protected String performBackgroundTask(String... params) {
            requestType=params[0];
            // Runs on the background thread. updateInUI treats an empty string from this call as a
            // failed connection.
            return apiClient.postSoapRequest(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A screen destroyed while the request ran (rotated, recreated) has no window left
            // for dialogs.
            if (isDestroyed()) {
                return;
            }
            // onPostExecute runs on the UI thread, so the dialogs, activity starts and WebView
            // calls below are allowed here.
            updateInUI((String)result);
        }

        protected void updateInUI(String response) {

            if (response.equals(""))
            {
                //Check progres bar
                if (progressDialog != null)
                {
                    if (progressDialog.isShowing())
                    {
                        try
                        {
                            progressDialog.dismiss();
                        }
                        catch (Exception e) {}
                    }
                }
                // The caller extra names this screen for InternetErrorActivity. Finishing removes
                // this screen, so it does not sit behind the error page.
                Intent noInternetIntent = new Intent(TrackMyBusActivity.this, InternetErrorActivity.class);
                noInternetIntent.putExtra("caller","TrackMyBusActivity");
                startActivity(noInternetIntent);
                finish();
            }
            else
            {
                // Only GetBusLocation replies are handled; a reply for any other request type is
                // ignored.
                if(requestType.equals("GetBusLocation"))
                {
                    //Check progres bar
                    if (progressDialog != null)
                    {
                        if (progressDialog.isShowing())
                        {
                            try
                            {
                                progressDialog.dismiss();
                            }
                            catch (Exception e) {}
                        }
                    }
                    parseBusLocation(response, "BusLocation");

                    // All three fields stay empty when the reply has no BusLocation element, or
                    // when the parse fails before it reads a URL.
                    if(trackUrl.equals("") && message.equals("") && status.equals(""))
                    {
                        showAlert("No data found");
                    }
                    // Otherwise, without a URL, the service's Message is shown. OK on any alert
                    // closes this screen.
                    else if(trackUrl.equals(""))
                    {
                        showAlert(message);
                    }

                    // This test is separate from the alert checks, so any non-empty URL is loaded
                    // whatever the status and message say.
                    if(!trackUrl.equals(""))
                    {
                        busWebView.loadUrl(trackUrl);
                    }
                }
            }
        }
    }

    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.cancel();
                // onBackPressed here finishes the screen with the slide animation, so dismissing
                // any alert also leaves tracking.
                onBackPressed();
            }
        });

        AlertDialog alert = builder.create();
        // The animation style must be set on the window before show for it to take effect.
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.show();
    }

    public void parseBusLocation(String xml, String xmlElement) {

        // Later BusLocation elements overwrite earlier ones. Values are read in the order URL,
        // STATUS, Message. If STATUS is missing, its item(0) is null and the exception ends that
        // element, so trackUrl is new while status and message keep their earlier values.
        Document doc = apiClient.parseXml(xml);
                NodeList nl = doc.getElementsByTagName(xmlElement);
                //check the length
                if (nl.getLength() > 0) {
                    for (int i = 0; i <= nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // item returns null for an index outside the list, and such entries are
                        // skipped.
                        if(e != null){
                            try {

                                trackUrl = e.getElementsByTagName("URL").item(0).getTextContent();
                                status = e.getElementsByTagName("STATUS").item(0).getTextContent();
                                message = e.getElementsByTagName("Message").item(0).getTextContent();

                            } catch (Exception exp) {
                            }
                        }
                }
            }
    }

    @Override
    public void onBackPressed() {
        finish();
        // activity animation
        try {
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (Exception ex) {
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
        setContentView(R.layout.activity_track_my_bus);
        //Call method
        startTracking();
    }
}
