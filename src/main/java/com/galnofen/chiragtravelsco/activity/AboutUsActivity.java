/*
 * Shows the company's about-us text as HTML in a WebView that is built at runtime. onCreate wires
 * the back button and title, adds the WebView to the layout, shows a progress dialog and starts
 * AboutUsTask on the thread pool with a SOAP request built from the session's user id. In the
 * background the task posts the request. Back on the UI thread, an empty reply opens
 * InternetErrorActivity; any other reply is parsed into aboutUsText, which is then loaded into the
 * WebView.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.api.ApiClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AboutUsActivity extends BaseActivity
{
	SessionStore session;

	int userId;

	private WebView webView;

	private ProgressDialog progressDialog;

	private String className = "AboutUsActivity";

	private SoapRequests requestBuilder = new SoapRequests();

	private ApiClient apiClient = new ApiClient();

	/**
	 * Starts empty and is only filled by parseAboutUs, so a reply without an Aboutus child leaves
	 * the WebView blank.
	 */
	private String aboutUsText = "";

	/**
	 * Scans every element named aboutUsNode and reads the text of its first Aboutus child. A later
	 * match overwrites an earlier one, so the last element that has the child wins.
	 */
	public void parseAboutUs(String responseString, String aboutUsNode)
	{
		Document doc = this.apiClient.parseXml(responseString);

		NodeList nList = doc.getElementsByTagName(aboutUsNode);

		if (nList.getLength() > 0)
		{
			for (int i = 0; i <= nList.getLength(); i++)
			{
				Element e = (Element) nList.item(i);

				// Null items from the node list are skipped rather than cast and read.
				if (e != null)
				{
					// An element with no Aboutus child makes item(0) return null, and the caught
					// exception leaves aboutUsText unchanged.
					try
					{
						aboutUsText = e.getElementsByTagName("Aboutus").item(0).getTextContent();
					}
					catch (Exception e2)
					{

					}
				}
			}
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onBackPressed()
	{
		this.finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_us);

		// Started - To catch the Unhandled expectation
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, className));
		// Ended - To catch the Unhandled expectation

		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);

		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v)
			{
				AboutUsActivity.this.finish();

			}
		});

		titleTextView = (TextView) findViewById(R.id.txtTitle_Base);
		titleTextView.setText(getString(R.string.about_us));
		titleTextView.setBackgroundColor(getResources().getColor(R.color.dateColor));

		// The WebView is created in code and hosted inside the LinearLayout found by tv_AboutUs.
		webView = new WebView(this);
		webView.setBackgroundColor(Color.WHITE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.tv_AboutUs);
		layout.addView(webView);

		session = new SessionStore(this);
		userId = session.getUserId();

		try
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			// The user cannot dismiss the dialog, so it stays until onPostExecute closes it on
			// either result path.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		catch (Exception e)
		{
		}

		// Started - To call the company about us webservice
		AboutUsTask task = new AboutUsTask("GetCompanyAboutus");
		// params[0] is the request name and params[1] the SOAP body; doInBackground posts them in
		// that order.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GetCompanyAboutus", requestBuilder.buildCompanyAboutusRequest(userId));
		// Ended - To call the company about us webservice
	}

	public class AboutUsTask extends AsyncTask<String, Void, String>
	{
		String requestName;

		public AboutUsTask(String requestName)
		{
			this.requestName = requestName;
		}

		protected String doInBackground(String... params)
		{

			// The name actually sent replaces the constructor value, so onPostExecute branches on
			// the request that was made.
			requestName = params[0];

			return apiClient.postSoapRequest(params[0], params[1]);
		}

		protected void onPostExecute(String result)
		{
			// An empty reply is taken to mean there is no connection.
			if (result.equals(""))
			{
				// If the internet connection is not found
				if (progressDialog != null)
				{
					if (progressDialog.isShowing())
					{
						try
						{
							progressDialog.dismiss();
						}
						catch (Exception e)
						{
						}
					}
				}
				// Started - store the class name from which intent has been
				// called so that internet error activity can be redirect to the same
				Intent i = new Intent(AboutUsActivity.this, InternetErrorActivity.class);
				// The caller extra tells the error screen which activity to return to.
				i.putExtra("caller", "AboutUsActivity");
				startActivity(i);
				// Ended - store the class name from which intent has been
				// called so that internet error activity can be redirect to the same
			}
			else
			{
				if (requestName.equals("GetCompanyAboutus"))
				{
					if (progressDialog != null)
					{
						if (progressDialog.isShowing())
						{
							try
							{
								progressDialog.dismiss();
							}
							catch (Exception e)
							{
							}
						}
					}
					// Parsing must run before the binding below, because it is what sets
					// aboutUsText.
					parseAboutUs(result, "CompanyAboutus");

					// Bind the response string
					if (webView != null)
					{
						if (aboutUsText != null)
						{
							if (aboutUsText.length() > 0)
							{
								webView.setVerticalScrollBarEnabled(true);
								// The text is loaded as UTF-8 HTML, so markup in the service reply
								// renders instead of showing as raw text.
								webView.loadData(aboutUsText, "text/html; charset=utf-8", "utf-8");
							}
						}
					}
				}
			}

		}
	}

}
