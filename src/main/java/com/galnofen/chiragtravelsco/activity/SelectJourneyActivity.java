/*
 * Collects a bus search and starts the route list. The source field is filled from cities kept in
 * DatabaseHelper, which are fetched once with GetSources_B2CV2 when that store is empty. Choosing
 * or prefilling a source asks GetDestinationsBasedOnSource for its destinations, which fill the
 * destination field and the destinations list. Both requests share RequestTask, which tells the
 * replies apart by request name. search validates the fields, resolves the city ids, writes
 * cities, dates and trip type to SessionStore, records a recent search and opens
 * AvailableRoutesActivity.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.model.BookingDetails;
import com.galnofen.chiragtravelsco.model.PriceRange;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Home screen: source, destination, journey date and an optional return date. Search stores the
 * choice in SessionStore and in the recent searches, then opens AvailableRoutesActivity. The title
 * bar keeps BaseActivity's menu button.
 */
public class SelectJourneyActivity extends BaseActivity {

	private SessionStore sessionStore;
	private DatabaseHelper cityDatabase;
	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();
	private ProgressDialog progressDialog;
	private AutoCompleteTextView sourceCity, destinationCity;
	private Button journeyDateButton, returnDateButton;
	private CheckBox returnTripCheck;
	/**
	 * Destinations of the last source asked about. Each destinations reply replaces the whole
	 * list, and search consults it for the destination id.
	 */
	private List<PriceRange> destinations = new ArrayList<>();
	/**
	 * The date buttons hold text in this form and parseDate reads it back, so changing the pattern
	 * changes both what is shown and what is accepted.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_journey);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "SelectJourneyActivity"));
		titleTextView.setText(R.string.select_journey_title);

		sessionStore = new SessionStore(this);
		cityDatabase = new DatabaseHelper(this);
		sourceCity = (AutoCompleteTextView) findViewById(R.id.actv_SourceCity);
		destinationCity = (AutoCompleteTextView) findViewById(R.id.actv_DestiCity);
		journeyDateButton = (Button) findViewById(R.id.btn_journeyDate);
		returnDateButton = (Button) findViewById(R.id.btn_returnDate);
		returnTripCheck = (CheckBox) findViewById(R.id.chk_returnTrip);

		// The journey date starts as today. A recent search passed as the data extra then
		// overrides the cities and the date.
		journeyDateButton.setText(dateFormat.format(new Date()));
		BookingDetails recent = (BookingDetails) getIntent().getSerializableExtra("data");
		if (recent != null) {
			sourceCity.setText(recent.fromCity);
			destinationCity.setText(recent.toCity);
			journeyDateButton.setText(recent.journeyDate);
		}

		// Sources come from the server only when the local city store has none. Otherwise the
		// stored names are used and no dialog is shown.
		if (cityDatabase.getCityNames().length <= 0) {
			showProgress(getString(R.string.pdLoadingCity));
			new RequestTask().execute("GetSources_B2CV2",
					requestBuilder.buildSourcesRequest(sessionStore.getUserId()));
		} else {
			showSources();
		}

		sourceCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new source makes the typed destination invalid, so it is cleared before the
				// destinations are reloaded.
				destinationCity.setText("");
				loadDestinations();
			}
		});
		returnTripCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				returnDateButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		journeyDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(journeyDateButton, System.currentTimeMillis());
			}
		});
		returnDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The return date cannot be earlier than the journey date. An unreadable journey
				// date falls back to now as the lower limit.
				Date journeyDate = parseDate(journeyDateButton.getText().toString());
				pickDate(returnDateButton, journeyDate != null ? journeyDate.getTime() : System.currentTimeMillis());
			}
		});
		findViewById(R.id.btn_searchBus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void showSources() {
		sourceCity.setAdapter(new ArrayAdapter<>(this, R.layout.autocomplete_items, cityDatabase.getCityNames()));
		// This also runs for a source already in the field, such as one prefilled from a recent
		// search.
		loadDestinations();
	}

	/** Asks for the destinations of the source city in the field, when it names a known city. */
	private void loadDestinations() {
		// A name that getCityId does not resolve to a positive id starts no request, so free text
		// typed in the field never queries destinations.
		int sourceId = cityDatabase.getCityId(sourceCity.getText().toString().trim());
		if (sourceId > 0) {
			new RequestTask().execute("GetDestinationsBasedOnSource",
					requestBuilder.buildDestinationsRequest(sessionStore.getUserId(), sourceId));
		}
	}

	/**
	 * Opens the picker at the date already on the button when that text parses, otherwise at
	 * today, and writes the chosen day back in dateFormat.
	 */
	private void pickDate(final Button target, long minDate) {
		Calendar calendar = Calendar.getInstance();
		Date shown = parseDate(target.getText().toString());
		if (shown != null)
			calendar.setTime(shown);
		DatePickerDialog dialog = new DatePickerDialog(this, R.style.DateDialogTheme,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						picked.set(year, month, day);
						target.setText(dateFormat.format(picked.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// The earliest allowed moment is set one second before minDate, so the day of minDate
		// itself stays selectable.
		dialog.getDatePicker().setMinDate(minDate - 1000);
		dialog.show();
	}

	private Date parseDate(String text) {
		try {
			return dateFormat.parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives the weekday name of a date string in the default locale. It is only called after
	 * search has confirmed the date parses, because formatting a null Date throws.
	 */
	private String dayName(String date) {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(parseDate(date));
	}

	private void search() {
		String fromName = sourceCity.getText().toString().trim();
		String toName = destinationCity.getText().toString().trim();
		String journeyDate = journeyDateButton.getText().toString();
		String returnDate = returnDateButton.getText().toString();
		boolean roundTrip = returnTripCheck.isChecked();
		// Both names must be non-blank and the journey date must parse. The return date only has
		// to parse when the round-trip box is ticked.
		if (fromName.length() == 0 || toName.length() == 0 || parseDate(journeyDate) == null
				|| (roundTrip && parseDate(returnDate) == null)) {
			DialogHelper.showMessage(this, getString(R.string.fill_journey_details));
			return;
		}
		// Source and destination ids come from the city store. A destination matching a name in
		// the fetched destinations list takes that entry's id instead, and the last match wins.
		int fromId = cityDatabase.getCityId(fromName);
		int toId = cityDatabase.getCityId(toName);
		for (PriceRange city : destinations) {
			if (city.name.equals(toName))
				toId = city.id;
		}
		// A name that resolves to no positive id stops the search with a message.
		if (fromId <= 0 || toId <= 0) {
			DialogHelper.showMessage(this, getString(R.string.selectValidCity));
			return;
		}

		sessionStore.setFromCity(fromId, fromName);
		sessionStore.setToCity(toId, toName);
		sessionStore.setJourneyDate(journeyDate, dayName(journeyDate));
		// A one-way search clears any return date stored by an earlier round-trip search.
		if (roundTrip)
			sessionStore.setReturnDate(returnDate, dayName(returnDate));
		else
			sessionStore.setReturnDate("", "");
		// Trip type 1 marks a round trip and 0 a one-way trip.
		sessionStore.setTripType(roundTrip ? 1 : 0);

		// Only the cities and the journey date go into the recent search, not the return date.
		BookingDetails search = new BookingDetails();
		search.fromCity = fromName;
		search.toCity = toName;
		search.journeyDate = journeyDate;
		cityDatabase.saveRecentSearch(search);

		startActivity(new Intent(this, AvailableRoutesActivity.class));
		try {
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}
	}

	private void showProgress(String message) {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/** City rows (CM_CityID, CM_CityName) under the given tag. */
	private List<PriceRange> parseCities(String response, String tag) {
		// An exception on either tag stops filling that row, and the check below keeps only rows
		// with a positive id and a non-empty name.
		List<PriceRange> cities = new ArrayList<>();
		NodeList rows = apiClient.parseXml(response).getElementsByTagName(tag);
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			PriceRange city = new PriceRange();
			try {
				city.id = Integer.parseInt(row.getElementsByTagName("CM_CityID").item(0).getTextContent());
				city.name = row.getElementsByTagName("CM_CityName").item(0).getTextContent();
			} catch (Exception e) {
			}
			if (city.id > 0 && city.name != null && city.name.length() > 0)
				cities.add(city);
		}
		return cities;
	}

	public class RequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it. Each
		 * execution uses its own task object, so the two requests never share this value.
		 */
		private String requestName;

		@Override
		protected String doInBackground(String... params) {
			requestName = params[0];
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
			// An empty reply opens the error screen with this screen named as caller, and the
			// fields stay as they were.
			if (result.equals("")) {
				Intent intent = new Intent(SelectJourneyActivity.this, InternetErrorActivity.class);
				intent.putExtra("caller", "SelectJourneyActivity");
				startActivity(intent);
				return;
			}
			if (requestName.equals("GetSources_B2CV2")) {
				// Sources are saved before they are shown, so later visits to this screen skip the
				// fetch while the store has names.
				cityDatabase.saveCities(parseCities(result, "ITSSources"));
				showSources();
			} else {
				// Any reply other than the sources reply is treated as a list of destinations.
				destinations = parseCities(result, "ITSDestinations");
				String[] names = new String[destinations.size()];
				for (int i = 0; i < names.length; i++)
					names[i] = destinations.get(i).name;
				destinationCity.setAdapter(new ArrayAdapter<>(SelectJourneyActivity.this,
						R.layout.autocomplete_items, names));
			}
		}
	}
}
