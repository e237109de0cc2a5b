/*
 * Fetches and lists the logged-in customer's bookings. onCreate shows a progress dialog that
 * cannot be cancelled, then posts Fetch_MyBookings on BookingsTask with the user id, e-mail and
 * password from SessionStore. onPostExecute closes the dialog and either opens the error screen on
 * an empty reply or passes the XML to showBookings. showBookings then shows a status message, a
 * no-bookings notice or the list.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Bookings of the logged-in customer (the e-mail and password that login stored), listed with
 * MyBookingAdapter.
 */
public class MyBookingActivity extends BaseActivity {

	private SessionStore sessionStore;
	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking);
		// Sets the process-wide uncaught-exception handler, tagged with this screen's name,
		// replacing whichever screen set it last.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "MyBookingActivity"));
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(R.string.my_booking_title);

		sessionStore = new SessionStore(this);
		// A dialog that fails to appear is ignored. The fetch still starts, and the later dismiss
		// is guarded by null and isShowing checks.
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		new BookingsTask().execute("Fetch_MyBookings", requestBuilder.buildMyBookingsRequest(
				sessionStore.getUserId(), sessionStore.getEmail(), sessionStore.getPassword()));
	}

	/**
	 * Returns the text of the first descendant named tag, or "" when the tag is absent or anything
	 * else in the lookup throws.
	 */
	private static String childText(Element row, String tag) {
		try {
			return row.getElementsByTagName(tag).item(0).getTextContent();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Parses childText as an int after trimming. Absent or non-numeric values, such as "" or
	 * "A12", give 0.
	 */
	private static int childInt(Element row, String tag) {
		try {
			return Integer.parseInt(childText(row, tag).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void showBookings(String response) {
		Document doc = apiClient.parseXml(response);
		TextView messageView = (TextView) findViewById(R.id.tv_bookingMessage);
		// getElementsByTagName lists matches in document order, so item 0 is the outermost
		// StatusMessage. Its own nested StatusMessage child holds the text shown.
		NodeList status = doc.getElementsByTagName("StatusMessage");
		// Only an explicit Status of "0" stops here. A missing status block or any other value
		// falls through to the booking rows.
		if (status.getLength() > 0 && childText((Element) status.item(0), "Status").equals("0")) {
			messageView.setText(childText((Element) status.item(0), "StatusMessage"));
			messageView.setVisibility(View.VISIBLE);
			return;
		}
		NodeList rows = doc.getElementsByTagName("MyBookings");
		int n = rows.getLength();
		// A reply with neither a failure status nor any MyBookings rows shows the no-bookings
		// notice.
		if (n == 0) {
			messageView.setText(R.string.no_bookings);
			messageView.setVisibility(View.VISIBLE);
			return;
		}
		// Parallel arrays for the adapter, where index i of each holds row i. Missing tags become
		// "" or 0 rather than skipping the row.
		String[] names = new String[n], dates = new String[n], times = new String[n],
				subRoutes = new String[n], seats = new String[n], pickups = new String[n];
		int[] orderNos = new int[n], pnrNos = new int[n], statuses = new int[n];
		for (int i = 0; i < n; i++) {
			Element row = (Element) rows.item(i);
			names[i] = childText(row, "CustName");
			orderNos[i] = childInt(row, "OrderNo");
			pnrNos[i] = childInt(row, "PNRNo");
			dates[i] = childText(row, "JourneyDate");
			times[i] = childText(row, "JourneyTime");
			subRoutes[i] = childText(row, "SubRoute");
			seats[i] = childText(row, "SeatList");
			statuses[i] = childInt(row, "Status");
			pickups[i] = childText(row, "PickupName");
		}
		((ListView) findViewById(R.id.lv_myBookings)).setAdapter(new MyBookingAdapter(this, names,
				orderNos, pnrNos, dates, times, subRoutes, seats, statuses, pickups));
	}

	public class BookingsTask extends AsyncTask<String, Void, String> {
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
			if (result.equals("")) {
				startActivity(new Intent(MyBookingActivity.this, InternetErrorActivity.class));
				return;
			}
			showBookings(result);
		}
	}
}
