/*
 * Loads the terms and conditions and shows them as HTML. onCreate shows a progress dialog and
 * posts GetTermsAndConditions for the stored user on TermsTask. onPostExecute closes the dialog,
 * opens the error screen on an empty reply, and otherwise reads the status to choose between the
 * WebView and an alert.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Terms and conditions (HTML from GetTermsAndConditions) in a WebView, like AboutUsActivity.
 */
public class TermsConditionActivity extends BaseActivity {

	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_condition);
		// Replaces the process-wide uncaught-exception handler with one tagged with this screen's
		// name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "TermsConditionActivity"));
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(R.string.terms_title);

		// A dialog that cannot be shown is ignored, and the later dismiss checks for null and
		// isShowing.
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		new TermsTask().execute("GetTermsAndConditions",
				requestBuilder.buildTermsAndConditionsRequest(new SessionStore(this).getUserId()));
	}

	/**
	 * Returns the first childTag under the first parentTag in document order, or "" when either is
	 * absent. So a reply without a status block never equals "1" and always takes the alert path.
	 */
	private static String firstText(Document doc, String parentTag, String childTag) {
		try {
			return ((Element) doc.getElementsByTagName(parentTag).item(0))
					.getElementsByTagName(childTag).item(0).getTextContent();
		} catch (Exception e) {
			return "";
		}
	}

	public class TermsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
			// An empty reply means the request failed: the error screen opens and the page here
			// stays blank.
			if (result.equals("")) {
				startActivity(new Intent(TermsConditionActivity.this, InternetErrorActivity.class));
				return;
			}
			Document doc = apiClient.parseXml(result);
			// Status "1" shows the text; anything else shows the service's message.
			if (firstText(doc, "StatusMessage", "Status").equals("1")) {
				((WebView) findViewById(R.id.wv_terms)).loadData(
						firstText(doc, "GetTermsAndConditions", "TermsAndConditions"),
						"text/html; charset=utf-8", "utf-8");
			} else {
				// Shows the StatusMessage child of the first StatusMessage element, or empty alert
				// text when that element is absent.
				DialogHelper.showAlert(TermsConditionActivity.this,
						firstText(doc, "StatusMessage", "StatusMessage"));
			}
		}
	}
}
