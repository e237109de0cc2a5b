/*
 * Loads image entries from a SOAP service and plays them as an auto-advancing slideshow in a
 * ViewPager. onCreate sends the user id, today's date and the screen size through
 * SplashScreenTask. onPostExecute fills items with parseSplashScreens and reads status and
 * statusMessage with parseStatus. A status of "0" shows the message and closes the screen.
 * Otherwise, a Timer posts slideRunnable to a main-thread Handler to turn pages while items exist,
 * or a "Data Not Found." alert is shown. The back button, the menu button and onDestroy each
 * remove the pending runnable and cancel the timer.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.model.ContactDetails;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GalleryActivity extends BaseActivity {

	private ViewPager pager;
	private ProgressDialog progressDialog;
	private PagerAdapter pagerAdapter;
	private List<ContactDetails> items;
	/**
	 * Index of the next page to show; only slideRunnable reads and advances it.
	 */
	private int currentPage = 0;
	/**
	 * slideTimer, handler and slideRunnable stay null until a slideshow starts, so stopping
	 * earlier throws inside the try blocks and is ignored.
	 */
	private Timer slideTimer;
	private Handler handler;
	private SessionStore session;
	private int userId, screenWidth, screenHeight;
	private Runnable slideRunnable;
	private String status, statusMessage, logTag = "Gallary Activity";
	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();

	/**
	 * Reads the first Status and StatusMessage children of each element named Response; the last
	 * match wins, and a missing child leaves that field as it was.
	 */
	public void parseStatus(String responseData, String Response) {
		Document doc = apiClient.parseXml(responseData);

		NodeList nl = doc.getElementsByTagName(Response);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				final Element item = (Element) nl.item(i);
				if (item != null) {
					try {
						status = item.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						statusMessage = item.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {

					}

				}
			}
		}
	}

	/**
	 * Adds to items only entries that have a non-blank id and a Type of exactly "3"; startDate
	 * and endDate hold the start and end times.
	 */
	public void parseSplashScreens(String responseData, String splashInfo) {
		Document doc = apiClient.parseXml(responseData);

		NodeList nl = doc.getElementsByTagName(splashInfo);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				final Element item = (Element) nl.item(i);
				// A new model is made for each matching element and kept only if it passes the id
				// and type filter below.
				final ContactDetails model = new ContactDetails();
				if (item != null) {
					try {
						model.id = item.getElementsByTagName("id").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						model.type = item.getElementsByTagName("Type").item(0).getTextContent();
					} catch (Exception e) {
						
					}
					
					try {
						model.details = item.getElementsByTagName("Details").item(0).getTextContent();
						// The Details text doubles as the image address for the pager.
						model.imageUrl = model.details;
					} catch (Exception e) {
						
					}

					try {
						model.startDate = item.getElementsByTagName("StartDate").item(0).getTextContent();
						// A time that parses is replaced by its epoch milliseconds as a decimal
						// string; if parsing fails, the raw text stays, because it was assigned
						// first.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.getDefault());
						Date date = simpleDateFormat.parse(model.startDate);
						model.startDate = String.valueOf(date.getTime());
					} catch (Exception e) {
						
					}
					try {
						model.endDate = item.getElementsByTagName("EndDate").item(0).getTextContent();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.getDefault());
						Date date = simpleDateFormat.parse(model.endDate);
						model.endDate = String.valueOf(date.getTime());
					} catch (Exception e) {
						
					}
					
					try {
						model.duration = item.getElementsByTagName("Duration").item(0).getTextContent();
						// An empty or "0" Duration becomes "5"; when the Duration tag is missing,
						// the exception leaves duration as ContactDetails sets it.
						if(model.duration == null || model.duration.equals("") || model.duration.equals("0"))
						{
							model.duration = "5";
						}
					} catch (Exception e) {
						
					}
					
					if(model.id.trim().length() > 0 && model.type.trim().equals("3")) 
					{
						items.add(model);
					}
					
				}
			}
		}
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public void onBackPressed() {
		try {
			handler.removeCallbacks(slideRunnable);
			slideTimer.cancel();
		} catch (Exception e) 
		{
    	}
		finish();
	}

	@Override
	protected void onDestroy() {
		// However the screen ends (rotation, the system), its slideshow stops with it.
		try {
			handler.removeCallbacks(slideRunnable);
			slideTimer.cancel();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View arg0) {
				try {
					handler.removeCallbacks(slideRunnable);
					slideTimer.cancel();
				} catch (Exception e) 
        		{
            	}
				finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle_Base);
		txtTitle.setBackgroundColor(getResources().getColor(R.color.dateColor));
		txtTitle.setText("Gallery");
		session = new SessionStore(this);
		pager = (ViewPager) findViewById(R.id.pager);
		items = new ArrayList<ContactDetails>();
		// The date is sent as yyyy-MM-dd with ASCII digits, whatever the device's locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		final String currentDate = df.format(new Date());
		userId = session.getUserId(); 
		DisplayMetrics metrics = new DisplayMetrics();
		// The screen height and width in pixels are sent with the request.
		GalleryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) 
		{
    	}
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		new SplashScreenTask(
				"ApplicationSplashScreenList")
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] {
								"ApplicationSplashScreenList",
								requestBuilder.buildSplashScreenRequest(userId,
										currentDate, screenHeight, screenWidth) }
								);
	}

	public class SplashScreenTask extends AsyncTask<String, Void, String> {
		String action = null;

		public SplashScreenTask(String act) {
			action = act;
		}

		@Override
		protected String doInBackground(String... params) {
			return apiClient.postSoapRequest(
					params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			String responseString = result.toString();
			// An empty reply opens InternetErrorActivity; this screen stays open underneath it.
			if (responseString.equals("")) {
				   if(progressDialog != null && progressDialog.isShowing()) {
				      if(progressDialog != null && progressDialog.isShowing()) {
				         try {
				            progressDialog.dismiss();
				         } catch ( Exception e) 
						{
				    	}
				      }
				   }

				Intent i = new Intent(GalleryActivity.this,
						InternetErrorActivity.class);
				startActivity(i);
			} else if (action.equals("ApplicationSplashScreenList")) {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch ( Exception e) 
					{
			    	}
				}
				
				parseSplashScreens(responseString, "SplashScreenList");
				// The element name passed is "StatusMessage", so Status and StatusMessage are
				// looked up inside elements with that name.
				parseStatus(responseString, "StatusMessage");
				AlertDialog.Builder builder;
				// A status of "0", compared case-insensitively, means the server refused; its
				// message is shown and OK closes the screen.
				if (status.equalsIgnoreCase("0")) {
					builder = new AlertDialog.Builder(
							GalleryActivity.this);
					builder.setMessage(statusMessage)
							.setTitle(getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
									finish();
									try {
										// Called right after finish so the screen leaves with the
										// slide animations.
										overridePendingTransition(R.anim.slide_right,
												R.anim.slide_left);
									} catch ( Exception e) 
									{
							    	}
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					if (items != null && items.size() > 0) {
						pagerAdapter = new PhotoPagerAdapter(GalleryActivity.this, items);
						pager.setAdapter(pagerAdapter); 
						
						try {
							handler = new Handler();
							slideRunnable = new Runnable() {
								public void run() {
									// With 3 items, pages 0, 1 and 2 are shown, then currentPage
									// reaches 3 and wraps to 0; the post-increment moves the index
									// on after each use.
									if (currentPage == items.size()) {
										currentPage = 0;
									}
									pager.setCurrentItem(currentPage++, true);
									
								}
							};
							slideTimer = new Timer();
							// The first tick comes after 500 ms, then one every 5000 ms. Timer
							// runs on its own thread, so it posts to the handler made on the main
							// thread instead of touching the pager.
							slideTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									handler.post(slideRunnable);
								}
							}, 500, 5000);
						} catch ( Exception e) 
						{
				    	}
					} else {
						builder = new AlertDialog.Builder(
								GalleryActivity.this);
						// Shown when the reply had no entries with a non-blank id and Type "3".
						builder.setMessage("Data Not Found.")
								.setTitle("Alert!!..")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
										finish();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}

				}
			}
		}
	}
}
