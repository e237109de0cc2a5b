/*
 * Fetches the buses for one leg of a trip and lists them. onCreate reads the cities, date and trip
 * type from SessionStore, swapping source and destination and using the return date when the trip
 * type is 2, then posts GetAvailableRoutes_STax on RoutesTask. The reply goes to showRoutes, which
 * turns every AvailableRoutes row into a String array ordered like FIELDS and keeps it in routes.
 * A tap on list row i hands routes[i] to selectRoute, which saves it through the onward or return
 * preference store and opens the seat screen.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.BookingPreferences;
import com.galnofen.chiragtravelsco.booking.ReturnBookingPreferences;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Buses for the stored cities and date (on the return leg, trip type 2: the other way on the
 * return date). Picking one stores it for the seat screen and opens SeatArrangementActivity.
 */
public class AvailableRoutesActivity extends BaseActivity {

	/** Children of each AvailableRoutes row: saveBooking's parameters in order, then the list-only values. */
	private static final String[] FIELDS = {"CompanyID", "CompanyName", "FromCityID", "FromCityName",
			"ToCityID", "ToCityName", "RouteID", "RouteTimeID", "RouteName", "RouteTime", "CityTime",
			"ArrivalTime", "BusType", "BusTypeName", "BookingDate", "ArrangementID", "ArrangementName",
			"AcSeatRate", "AcSleeperRate", "AcSlumberRate", "NonAcSeatRate", "NonAcSleeperRate",
			"NonAcSlumberRate", "BoardingPoints", "DroppingPoints", "EmptySeats", "ReferenceNumber",
			"AcSeatServiceTax", "AcSleeperServiceTax", "AcSlumberServiceTax", "NonAcSeatServiceTax",
			"NonAcSleeperServiceTax", "NonAcSlumberServiceTax", "BaseAcSeat", "BaseAcSleeper",
			"BaseAcSlumber", "BaseNonAcSeat", "BaseNonAcSleeper", "BaseNonAcSlumber", "BusSeatType",
			"ServiceTax", "ServiceTaxRoundUp", "IsIncludeTax", "AcFlag", "Star", "Amenities"};

	private SessionStore sessionStore;
	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();
	private ProgressDialog progressDialog;
	private ListView routeList;
	/**
	 * One FIELDS-ordered array per bus, in reply order. List position i maps to index i here
	 * because showRoutes builds the adapter arrays in this same order.
	 */
	private List<String[]> routes = new ArrayList<>();
	/**
	 * Fixed in onCreate from the trip type. It picks which preference store selectRoute writes to
	 * and what back does.
	 */
	private boolean returnLeg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_routes);
		// Replaces the process-wide default handler for uncaught exceptions, so a crash on any
		// thread is reported under this screen's name until another screen sets its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "AvailableRoutesActivity"));
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		sessionStore = new SessionStore(this);
		returnLeg = sessionStore.getTripType() == 2;
		int fromId = returnLeg ? sessionStore.getToCityId() : sessionStore.getFromCityId();
		int toId = returnLeg ? sessionStore.getFromCityId() : sessionStore.getToCityId();
		String date = returnLeg ? sessionStore.getReturnDate() : sessionStore.getJourneyDate();
		titleTextView.setText(returnLeg
				? sessionStore.getToCityName() + " To " + sessionStore.getFromCityName()
				: sessionStore.getFromCityName() + " To " + sessionStore.getToCityName());

		routeList = (ListView) findViewById(R.id.lv_availableRoutes);
		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectRoute(routes.get(position));
			}
		});

		// A failure to show the dialog is ignored. The reply handler checks for null and isShowing
		// before dismissing, so the fetch goes on either way.
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		// The network call runs on the AsyncTask worker thread, and its result reaches
		// onPostExecute on the main thread.
		new RoutesTask().execute("GetAvailableRoutes_STax",
				requestBuilder.buildAvailableRoutesRequest(sessionStore.getUserId(), fromId, toId, date));
	}

	/** Leaving the return-leg list goes back to the onward seats, which are then the onward leg again. */
	@Override
	public void onBackPressed() {
		if (returnLeg)
			sessionStore.setTripType(1);
		finish();
	}

	/**
	 * Blank, missing or non-numeric text, such as a tag absent from the reply and stored as "",
	 * becomes 0 instead of throwing. Surrounding whitespace is trimmed first.
	 */
	private static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same rule as toInt, applied to fares: " 450.50 " gives 450.5 and "" gives 0.
	 */
	private static double toDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Indices follow FIELDS. Indices 0 to 42 go to the store by position: the ids, BusType (12),
	 * ArrangementID (15), EmptySeats (25), BusSeatType (39) and IsIncludeTax (42) are converted to
	 * int, and everything else is passed as raw text. Adding or reordering FIELDS entries before
	 * index 43 shifts these arguments.
	 */
	private void selectRoute(String[] r) {
		if (returnLeg) {
			new ReturnBookingPreferences(this).saveReturnBooking(toInt(r[0]), r[1], toInt(r[2]), r[3],
					toInt(r[4]), r[5], toInt(r[6]), toInt(r[7]), r[8], r[9], r[10], r[11], toInt(r[12]),
					r[13], r[14], toInt(r[15]), r[16], r[17], r[18], r[19], r[20], r[21], r[22], r[23],
					r[24], toInt(r[25]), r[26], r[27], r[28], r[29], r[30], r[31], r[32], r[33], r[34],
					r[35], r[36], r[37], r[38], toInt(r[39]), r[40], r[41], toInt(r[42]));
		} else {
			new BookingPreferences(this).saveBooking(toInt(r[0]), r[1], toInt(r[2]), r[3],
					toInt(r[4]), r[5], toInt(r[6]), toInt(r[7]), r[8], r[9], r[10], r[11], toInt(r[12]),
					r[13], r[14], toInt(r[15]), r[16], r[17], r[18], r[19], r[20], r[21], r[22], r[23],
					r[24], toInt(r[25]), r[26], r[27], r[28], r[29], r[30], r[31], r[32], r[33], r[34],
					r[35], r[36], r[37], r[38], toInt(r[39]), r[40], r[41], toInt(r[42]));
		}
		// BusType also goes along as an extra. A row whose BusType text is "2" starts the seat
		// screen with BUSTYPE 2, and an absent value gives 0.
		Intent intent = new Intent(this, SeatArrangementActivity.class);
		intent.putExtra("BUSTYPE", toInt(r[12]));
		startActivity(intent);
		// The slide animation is only cosmetic, so any failure applying it is swallowed.
		try {
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}
	}

	private void showRoutes(String response) {
		// Every AvailableRoutes element in the document counts as a row, whatever its depth.
		NodeList rows = apiClient.parseXml(response).getElementsByTagName("AvailableRoutes");
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			String[] values = new String[FIELDS.length];
			for (int f = 0; f < FIELDS.length; f++) {
				// A row that lacks a tag gets "" for it instead of being dropped. That way each
				// array always has FIELDS.length entries and the fixed indices used elsewhere stay
				// valid.
				try {
					values[f] = row.getElementsByTagName(FIELDS[f]).item(0).getTextContent();
				} catch (Exception e) {
					values[f] = "";
				}
			}
			routes.add(values);
		}
		// With no rows, the no-bus text is shown and no adapter is set, so the list stays empty.
		if (routes.isEmpty()) {
			findViewById(R.id.tv_noBus).setVisibility(View.VISIBLE);
			return;
		}
		// The adapter takes parallel arrays, one per column, and entry i of each describes
		// routes[i].
		int n = routes.size();
		String[] names = new String[n], ids = new String[n], departures = new String[n],
				arrivals = new String[n], busTypes = new String[n], amenities = new String[n];
		double[] acSeat = new double[n], acSlumber = new double[n], acSleeper = new double[n],
				nonAcSeat = new double[n], nonAcSlumber = new double[n], nonAcSleeper = new double[n];
		int[] vacancy = new int[n], acFlag = new int[n], star = new int[n];
		for (int i = 0; i < n; i++) {
			String[] r = routes.get(i);
			names[i] = r[8];
			ids[i] = r[6];
			departures[i] = r[10];
			arrivals[i] = r[11];
			busTypes[i] = r[13];
			acSeat[i] = toDouble(r[17]);
			acSleeper[i] = toDouble(r[18]);
			acSlumber[i] = toDouble(r[19]);
			nonAcSeat[i] = toDouble(r[20]);
			nonAcSleeper[i] = toDouble(r[21]);
			nonAcSlumber[i] = toDouble(r[22]);
			vacancy[i] = toInt(r[25]);
			// AcFlag, Star and Amenities (indices 43 to 45) are only shown in the list and are
			// never passed to the booking stores.
			acFlag[i] = toInt(r[43]);
			star[i] = toInt(r[44]);
			amenities[i] = r[45];
		}
		routeList.setAdapter(new AvailableRoutesAdapter(this, names, ids, departures, acSeat, acSlumber,
				acSleeper, nonAcSeat, nonAcSlumber, nonAcSleeper, vacancy, acFlag, arrivals, busTypes,
				star, amenities));
	}

	public class RoutesTask extends AsyncTask<String, Void, String> {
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
			// An empty string counts as a failed request: the error screen opens and this screen
			// stays without a list.
			if (result.equals("")) {
				startActivity(new Intent(AvailableRoutesActivity.this, InternetErrorActivity.class));
				return;
			}
			showRoutes(result);
		}
	}
}
