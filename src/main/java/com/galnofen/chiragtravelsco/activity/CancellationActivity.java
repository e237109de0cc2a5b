/*
 * Looks up a booking for cancellation. The user enters a PNR, an email, source and destination
 * cities and a journey date, and accepts the terms; the activity then posts a SOAP request, built
 * by requestBuilder and sent through apiClient. Network calls run in RequestTask, whose
 * onPostExecute dismisses the shared progressDialog and branches on the request type to parse the
 * XML reply into fields of this activity. City names come from the local database; when it is
 * empty, a sources request fetches them and saves them first. A details reply fills parallel
 * arrays with one slot per journey, and one or two journeys are passed on as extras to
 * ConfirmCancelActivity.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.model.PriceRange;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the input and parsed-reply state that the listeners set up in onCreate share with the
 * handlers in RequestTask.onPostExecute.
 */
@SuppressLint("InflateParams")
public class CancellationActivity extends BaseActivity {
	/**
	 * Cities parsed from a sources reply. The list is created empty in onCreate, and loadCities
	 * only appends to it before the handler saves it to the database.
	 */
	private List<PriceRange> cities;
	private SessionStore sessionStore;
	private String cityNames[];
	/**
	 * Local store of city names and ids. The autocomplete lists and the id lookups for the chosen
	 * cities both read from it.
	 */
	private DatabaseHelper cityDatabase;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * One dialog reference serves every request. Each new request replaces it, and each reply
	 * handler dismisses whatever it points to at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * User id from the session store, sent with every request built here.
	 */
	private int agentId;
	/**
	 * These stay 0 until a city is picked from the list, and the search button refuses to send
	 * while either is not above 0.
	 */
	private int sourceCityId, destinationCityId;
	private String sourceCityName, destinationCityName;
	private String custName;
	private String custMobile;
	// UI controls
	private Button searchButton, journeyDateButton, policyButton,policyCloseButton;
	private EditText pnrInput, emailInput;
	private AutoCompleteTextView sourceCity, destinationCity;
	private CheckBox termsCheckBox;
	private TextView termsView;

	private SoapRequests requestBuilder = new SoapRequests();
	private ApiClient apiClient = new ApiClient();
	/**
	 * Set once a policy reply with status 1 arrives. After that, opening the policy reuses
	 * policyHtml without sending another request.
	 */
	private boolean policyAccepted = false;
	private String policyHtml, policyStatus, policyMessage;
	/**
	 * Parallel arrays filled by parseCancellationDetails, where index i holds the i-th matched
	 * node. They are recreated on every details reply.
	 */
	private String[] orderDetailIds, orderIds, seatNames, refundPercents, journeyDates;
	private String[] seatStrings, pnrAmounts;
	private String screenName = "Cancellation Activity";

	// Calendar,Date and Date format
	private Calendar calendar;
	/**
	 * apiDateFormat is year-first for requests, and displayDateFormat is day-first for the journey
	 * date button; the search handler converts from one to the other.
	 */
	private SimpleDateFormat apiDateFormat, displayDateFormat;
	private String apiDate, displayDate;
	private LinearLayout policyContainer;
	private WebView policyWebView;
	private String bookingMessage, bookingStatus;
	private double[] orderAmounts, refundAmounts;
	private int fromCityIds[], toCityIds[], pnrNumbers[];
	private String[] subRoutes;
	/**
	 * Number of journeys in the last details reply. Only 1 and 2 lead on to the confirm screen.
	 */
	private int journeyCount;
	private String returnJourneyDate, journeyDate;
	private int[] totalPaxCounts;

	/**
	 * Parses every element named cityTag into a PriceRange, reading CM_CityID as an int and
	 * CM_CityName as text. A missing or non-numeric child is swallowed and leaves that field at
	 * its default.
	 */
	public void loadCities(String xmlResponse, String cityTag) {
		Document doc = apiClient.parseXml(xmlResponse);
		NodeList nList = doc.getElementsByTagName(cityTag);
		if (nList.getLength() > 0) {
			// item() returns null for the index equal to the length, so the null check skips that
			// last pass. Every parser in this class uses the same loop shape.
			for (int nodeIndex = 0; nodeIndex <= nList.getLength(); nodeIndex++) {
				Node node = nList.item(nodeIndex);
				if (node != null) {
					Element element = (Element) node;
					PriceRange lst = new PriceRange();
					try {
						lst.id = Integer.parseInt(element
								.getElementsByTagName("CM_CityID").item(0)
								.getTextContent());
					} catch (Exception ex) {

					}
					try {
						lst.name = element.getElementsByTagName(
								"CM_CityName").item(0).getTextContent();
					} catch (Exception ex) {
					}
					// Keeps only entries with an id above zero and a non-empty name, so a failed
					// parse (id left at 0, name null) is dropped. The list is appended to and never
					// cleared.
					try {
						if (lst.id > 0 && lst.name != null
								&& lst.name.length() > 0)
							cities.add(lst);
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Fills the parallel arrays from each element named tagName, one index per element. For
	 * example, two matching nodes give arrays of length 2, and the handler reads index 0 as the
	 * outbound journey and index 1 as the return. Each child is read in its own try, so a missing
	 * or malformed child leaves 0, 0.0 or null in that slot without stopping the rest.
	 */
	public void parseCancellationDetails(String xmlResponse, String tagName) {
		Document doc = apiClient.parseXml(xmlResponse);
		NodeList nList = doc.getElementsByTagName(tagName);
		// All arrays are replaced here, so nothing from an earlier search survives. With no
		// matching nodes, they are all empty.
		fromCityIds = new int[nList.getLength()];
		toCityIds = new int[nList.getLength()];
		subRoutes = new String[nList.getLength()];
		pnrNumbers = new int[nList.getLength()];
		orderDetailIds = new String[nList.getLength()];
		orderIds = new String[nList.getLength()];
		orderAmounts = new double[nList.getLength()];
		refundAmounts = new double[nList.getLength()];
		seatNames = new String[nList.getLength()];
		refundPercents = new String[nList.getLength()];
		journeyDates = new String[nList.getLength()];
		seatStrings = new String[nList.getLength()];
		totalPaxCounts = new int[nList.getLength()];
		pnrAmounts = new String[nList.getLength()];
		if (nList.getLength() > 0) {
			for (int nodeIndex = 0; nodeIndex <= nList.getLength(); nodeIndex++) {
				Node node = nList.item(nodeIndex);
				if (node != null) {
					Element element = (Element) node;
					try {
						fromCityIds[nodeIndex] = Integer.parseInt(element
								.getElementsByTagName("FromCityId").item(0)
								.getTextContent());
					} catch (Exception ex) {
					}
					try {
						toCityIds[nodeIndex] = Integer.parseInt(element
								.getElementsByTagName("ToCityId").item(0)
								.getTextContent());
					} catch (Exception ex) {
					}
					try {
						subRoutes[nodeIndex] = element
								.getElementsByTagName("SubRoute").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						pnrNumbers[nodeIndex] = Integer.parseInt(element
								.getElementsByTagName("PNRNo").item(0)
								.getTextContent());
					} catch (Exception ex) {
					}
					try {
						orderDetailIds[nodeIndex] = element
								.getElementsByTagName("OrderDetailID").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						orderIds[nodeIndex] = element
								.getElementsByTagName("M_OrderID").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						orderAmounts[nodeIndex] = Double.parseDouble(element
								.getElementsByTagName("OrderAmount").item(0)
								.getTextContent());
					} catch (Exception ex) {
					}
					try {
						refundAmounts[nodeIndex] = Double.parseDouble(element
								.getElementsByTagName("RefundAmount").item(0)
								.getTextContent());
					} catch (Exception ex) {
					}
					try {
						seatNames[nodeIndex] = element
								.getElementsByTagName("SeatNames").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						refundPercents[nodeIndex] = element
								.getElementsByTagName("RefundPer").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						journeyDates[nodeIndex] = element
								.getElementsByTagName("JourneyDate").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}

					// custName and custMobile are single values, so with several nodes the last
					// node that has them wins.
					try {
						custName = element
								.getElementsByTagName("CustName").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						custMobile = element
								.getElementsByTagName("CustMobile").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					// Unlike most children here, a failure reading SeatList or PNRAmount is
					// printed before the slot is left null.
					try {
						seatStrings[nodeIndex] = element
								.getElementsByTagName("SeatList").item(0)
								.getTextContent();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						pnrAmounts[nodeIndex] = element
								.getElementsByTagName("PNRAmount").item(0)
								.getTextContent();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						totalPaxCounts[nodeIndex] = Integer.parseInt(element
								.getElementsByTagName("TotalPax").item(0)
								.getTextContent());
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Matches elements named by tagName and reads their Status and StatusMessage children. With
	 * several matches, the last one wins.
	 */
	public void parseBookingStatus(String xmlResponse, String tagName) {
		// Cleared first, so a reply without a Status child reads as no status rather than the
		// previous search's value. The search button resets bookingMessage separately before it
		// sends.
		bookingStatus = null;
		Document doc = apiClient.parseXml(xmlResponse);
		NodeList nList = doc.getElementsByTagName(tagName);
		if (nList.getLength() > 0) {
			for (int nodeIndex = 0; nodeIndex <= nList.getLength(); nodeIndex++) {
				Node node = nList.item(nodeIndex);
				if (node != null) {
					Element element = (Element) node;
					try {
						bookingStatus = element
								.getElementsByTagName("Status").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						bookingMessage = element
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}

				}
			}
		}
	}

	/**
	 * Stores the CancellationPolicy text of the matched elements in policyHtml. If nothing
	 * matches, or the child is absent, policyHtml keeps whatever it held before.
	 */
	public void parsePolicyText(String xmlResponse, String tagName) {
		Document doc = apiClient.parseXml(xmlResponse);
		NodeList nList = doc.getElementsByTagName(tagName);
		if (nList.getLength() > 0) {
			for (int nodeIndex = 0; nodeIndex <= nList.getLength(); nodeIndex++) {
				Node node = nList.item(nodeIndex);
				if (node != null) {
					Element element = (Element) node;
					try {
						policyHtml = element
								.getElementsByTagName("CancellationPolicy")
								.item(0).getTextContent();
					} catch (Exception ex) {
					}

				}
			}
		}
	}

	public void parsePolicyStatus(String xmlResponse, String tagName) {
		// Cleared so that a reply lacking Status sends the handler into the alert branch instead
		// of reusing an earlier "1".
		policyStatus = null;
		Document doc = apiClient.parseXml(xmlResponse);
		NodeList nList = doc.getElementsByTagName(tagName);
		if (nList.getLength() > 0) {
			for (int nodeIndex = 0; nodeIndex <= nList.getLength(); nodeIndex++) {
				Node node = nList.item(nodeIndex);
				if (node != null) {
					Element element = (Element) node;
					try {
						policyStatus = element
								.getElementsByTagName("Status").item(0)
								.getTextContent();
					} catch (Exception ex) {
					}
					try {
						policyMessage = element
								.getElementsByTagName("StatusMessage").item(0)
								.getTextContent();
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
		setContentView(R.layout.activity_cancellation);

		// Installs CrashHandler, tagged with this screen's name, as the default handler for
		// uncaught exceptions on any thread of the process that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				screenName));
		// The menu button is reused as a back arrow that finishes the screen.
		final ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView actTitle = (TextView) findViewById(R.id.txtTitle_Base);
		actTitle.setText(R.string.CancellationTitle);

		actTitle.setBackgroundColor(getResources().getColor(R.color.dateColor));

		sessionStore = new SessionStore(this);
		cityDatabase = new DatabaseHelper(getApplicationContext());
		cities = new ArrayList<>();
		agentId = sessionStore.getUserId();
		journeyDateButton = (Button) findViewById(R.id.et_journeyD);
		pnrInput = (EditText) findViewById(R.id.et_Pay_PNR);
		emailInput = (EditText) findViewById(R.id.et_email);
		sourceCity = (AutoCompleteTextView) findViewById(R.id.actv_SourceCity_Cancel);
		destinationCity = (AutoCompleteTextView) findViewById(R.id.actv_DestiCity_Cancel);
		searchButton = (Button) findViewById(R.id.btn_CancelDetails);
		termsCheckBox = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms_cancel);
		policyButton = (Button) findViewById(R.id.btn_cancelpolicy);
		policyCloseButton = (Button) findViewById(R.id.btn_cancelpolicy_close);
		policyContainer = (LinearLayout) findViewById(R.id.bTextcancel);
		// The WebView is built in code rather than inflated. It is placed into policyContainer
		// only when the policy button is pressed.
		policyWebView = new WebView(CancellationActivity.this);

		termsView = (TextView) findViewById(R.id.btn_Pay_Terms_Cancel);
		termsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent termsIntent = new Intent(CancellationActivity.this,
						TermsConditionActivity.class);
				startActivity(termsIntent);
			}
		});

		calendar = Calendar.getInstance();
		apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		displayDateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());
		// Both formats start from today, so the button shows today's date until the picker changes
		// it.
		apiDate = apiDateFormat.format(calendar.getTime());
		displayDate = displayDateFormat.format(calendar.getTime());
		journeyDateButton.setText(displayDate);

		policyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the open button for the close button and adds the WebView to the
				// container; the close handler removes it again.
				policyContainer.setVisibility(View.VISIBLE);
				policyButton.setVisibility(View.GONE);
				policyCloseButton.setVisibility(View.VISIBLE);
				policyWebView.setVerticalScrollBarEnabled(true);
				policyContainer.addView(policyWebView);
				// The policy request is sent on the first open, and on any open before a status-1
				// reply has arrived.
				if (!policyAccepted) {
					try {
						progressDialog = new ProgressDialog(
								CancellationActivity.this);
						progressDialog.setIndeterminate(true);
						progressDialog
								.setMessage(getString(R.string.pdcancleLoading));
						progressDialog.setCancelable(false);
						progressDialog.show();
					} catch (Exception e) {
					}
					// Runs on the thread pool, so it does not queue behind tasks started with
					// execute(), which share one serial executor.
					new RequestTask("GetCancellationPolicy")
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									"GetCancellationPolicy",
									requestBuilder
											.buildCancellationPolicyRequest(agentId));
					
				}
				// The request above finishes later, so this shows whatever policyHtml holds now.
				// The GetCancellationPolicy handler loads the fetched text into the same WebView
				// once the reply arrives.
				policyWebView.loadData(policyHtml,
						"text/html; charset=utf-8", "utf-8");

			}
		});
		policyCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing the WebView lets the next open add it again; a view that still had a
				// parent could not be added.
				policyContainer.removeAllViews();
				policyContainer.setVisibility(View.GONE);
				policyButton.setVisibility(View.VISIBLE);
				policyCloseButton.setVisibility(View.GONE);
			}
		});

		// Load source city from database
		cityNames = cityDatabase.getCityNames();
		// An empty database means cities were never fetched. The GetSources_B2CV2 handler then
		// saves the reply and builds the adapters for both fields.
		if (cityNames.length <= 0) {
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.pdLoadingCity));
				progressDialog.show();
			} catch (Exception e) {
			}
			new RequestTask("GetSources_B2CV2")
					.execute("GetSources_B2CV2",
							requestBuilder.buildSourcesRequest(agentId));
		} else {
			// Load adapter.
			cityAdapter = new ArrayAdapter<String>(getApplicationContext(),
					R.layout.autocomplete_items, cityNames);
			// Only the source field gets the adapter here; the destination field gets it once a
			// source is picked.
			sourceCity.setAdapter(cityAdapter);
		}

		// Select source city.
		sourceCity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Check if the provided source city is a valid one.
						if (cityNames != null && cityNames.length > 0) {
							// Looks up the typed text among the known names and takes its id from
							// the database. With no exact match, the previous sourceCityName and
							// sourceCityId stay as they were.
							for (String city : cityNames) {
								if (city.equals(sourceCity.getText().toString())) {
									sourceCityName = city;
									sourceCityId = cityDatabase
											.getCityId(sourceCityName);
									break;
								}
							}
							// Load destination city adapter.
							destinationCity.setAdapter(cityAdapter);

							// Focus on the destination city field.
							destinationCity.requestFocus();
						}
					}
				});

		// Select destination city.
		destinationCity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Check if the provided destination city is a valid one.
						if (cityNames != null && cityNames.length > 0) {
							// Same lookup for the destination; with no match the previous
							// destination name and id stay.
							for (String city : cityNames) {
								if (city.equals(destinationCity.getText()
										.toString())) {
									destinationCityName = city;
									destinationCityId = cityDatabase
											.getCityId(destinationCityName);
									break;
								}
							}
							// Hides the keyboard once both cities are chosen. The source field's
							// window token works here because both fields share this window.
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							assert inputManager != null;
							inputManager.hideSoftInputFromWindow(
									sourceCity.getWindowToken(), 0);
						}

					}
				});

		// Journey date picker
		journeyDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show date picker.
				DialogFragment fragment = new DatePickerFragment();
				// The fragment writes the chosen date back into journeyDateButton, which the
				// search handler later parses.
				fragment.show(getFragmentManager(),
						getString(R.string.datePicker));
			}
		});

		// Search button listener
		searchButton.setOnClickListener(new View.OnClickListener() {
			// The checks run in order: terms box, non-empty PNR and email, email pattern, then
			// both city ids. The first failure shows its message, and nothing is sent.
			@Override
			public void onClick(View v) {
				// Validate the user input before requesting cancellation details
				if (!termsCheckBox.isChecked())
					DialogHelper.showMessage(CancellationActivity.this,
							getString(R.string.agreeTandC));
				else {
					if (!(pnrInput.getText().toString().length() > 0)
							|| !(emailInput.getText().toString().length() > 0))
						DialogHelper
								.showMessage(CancellationActivity.this,
										getString(R.string.FillDetails));
					else {
						// Letters, digits, dot, underscore and hyphen before the @; letters, digits
						// and hyphen in the domain.
						if (!emailInput.getText().toString()
								.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-z.A-Z0-9-]+"))
							DialogHelper
									.showMessage(CancellationActivity.this,
											getString(R.string.ValidMail));
						else {

							// validate source and destination cities.
							if (!(sourceCityId > 0 && destinationCityId > 0))
								DialogHelper
										.showMessage(
												CancellationActivity.this,
												getString(R.string.selectValidCity));
							else {
								// Convert the chosen date to the request format
								bookingMessage = "";
								// Turns the day-first button text into the year-first request
								// date: day 05 and month 03 come out as the year, then 03, then
								// 05. If parsing fails, apiDate keeps its previous value, which
								// starts as today.
								try {
									Date date = displayDateFormat
											.parse(journeyDateButton.getText()
													.toString());
									apiDate = apiDateFormat.format(date);
								} catch (Exception ex) {
								}
								try {
									progressDialog = new ProgressDialog(
											CancellationActivity.this);
									progressDialog.setIndeterminate(true);
									progressDialog
											.setMessage(getString(R.string.pdcancleLoading));
									progressDialog.setCancelable(false);
									progressDialog.show();
								} catch (Exception e) {
								}
								// Uses execute(), which runs on the serial executor, unlike the
								// policy request.
								new RequestTask("CancellationDetails")
										.execute(
												"CancellationDetails",
												requestBuilder.buildCancellationRequest(
														agentId,
														emailInput.getText()
																.toString(),
														sourceCityId,
														apiDate,
														pnrInput.getText()
																.toString(),
														destinationCityId));


							}
						}
					}
				}

			}
		});

	}

	/**
	 * Date picker whose minimum is the current moment. onDateSet writes the choice back to the
	 * activity's journey date button in dd-MM-yyyy form.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd = null;
			try {
				dpd = new DatePickerDialog(getActivity(),
						R.style.DateDialogTheme, this, year, month, day);
				// Blocks days before today in the picker itself.
				dpd.getDatePicker().setMinDate(System.currentTimeMillis());
			} catch (Exception e) {
			}
			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar calendar = Calendar.getInstance();
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH);
			int day1 = calendar.get(Calendar.DAY_OF_MONTH);
			// Both month terms are shifted by one, so this is a plain month comparison. A day
			// earlier than today, in the current year and month, is refused with a message.
			if ((year == year1 && (month + 1) == (month1 + 1) && day < day1)) {
				DialogHelper.showMessage(getActivity(),
						getString(R.string.invalid_date));
			} else {
				// Show the chosen date on the journey date button.
			    Button dateButton = (Button) getActivity().findViewById(
						R.id.et_journeyD);
				StringBuilder sb = new StringBuilder();
				// Builds the text without zero padding: day 5 and month index 2 give "5-3-"
				// followed by the year. Parsing and formatting with dd-MM-yyyy then pads it to
				// "05-03-" followed by the year.
				sb.append(day).append("-").append(month + 1).append("-")
						.append(year);
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",
						Locale.getDefault());
				Date date = null;
				try {
					date = format.parse(sb.toString());
				} catch (Exception ex) {
				}
				String newDate = format.format(date);

				dateButton.setText(newDate);

			}
		}
	}

	/**
	 * Runs one SOAP call off the UI thread and handles its reply on the UI thread. params[0] is
	 * the method name and params[1] the request body, and that same name picks the branch in
	 * onPostExecute.
	 */
	public class RequestTask extends AsyncTask<String, String, String> {
		String RequestType;

		public RequestTask(String requestType) {
			this.RequestType = requestType;
		}

		@Override
		protected String doInBackground(String... params) {
			// Common method to make a network call
			RequestType = params[0];

			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String s) {
			// Common post execution code

			if(s.equals("")){
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
				}
				Intent errorIntent = new Intent(
						CancellationActivity.this,
						InternetErrorActivity.class);
				startActivity(errorIntent);
				return;
			}
			switch (RequestType) {

			case "GetSources_B2CV2":
				// Handle the response from GetSources_B2CV2 method call.
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
				}
				// Parsed cities go into the database and the names are read back from it, so the
				// adapters show what was stored rather than the raw reply.
				loadCities(s, "ITSSources");
				cityDatabase.saveCities(cities);
				cityNames = cityDatabase.getCityNames();
				cityAdapter = new ArrayAdapter<>(CancellationActivity.this,
						R.layout.autocomplete_items, cityNames);
				sourceCity.setAdapter(cityAdapter);
				destinationCity.setAdapter(cityAdapter);
				// Moves each field's cursor to the end of any text already typed.
				sourceCity.setSelection(sourceCity.getText().length());

				destinationCity.setSelection(destinationCity.getText()
						.length());
				break;

			case "GetCancellationPolicy":
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
				}
				// The policy text and the status come from different elements of the same reply:
				// the HTML from GetCancellationPolicy, and Status with its message from
				// StatusMessage.
				parsePolicyText(s, "GetCancellationPolicy");
				parsePolicyStatus(s, "StatusMessage");
				// A status of "1" shows the policy. Anything else, or none, shows the server's
				// message in an alert.
				if ("1".equalsIgnoreCase(policyStatus)) {
					policyWebView.loadData(policyHtml,
							"text/html; charset=utf-8", "utf-8");
					policyAccepted = true;

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CancellationActivity.this);
					builder.setMessage(policyMessage)
							.setTitle(getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}
							);
					AlertDialog alert = builder.create();
					alert.show();

				}

				break;

			case "CancellationDetails":
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
				}
				// The arrays are filled before the status is read, so even a status-0 reply
				// replaces the previous search's arrays.
				parseCancellationDetails(s, "CancellationDetails");

				parseBookingStatus(s, "StatusMessage");
				// A status of "0" shows the server's message and stops. Any other value, or none,
				// is treated as found.
				if ("0".equalsIgnoreCase(bookingStatus)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CancellationActivity.this);
					builder.setMessage(bookingMessage)
							.setTitle(getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// One node per journey; with none, neither journey branch below runs.
					journeyCount = pnrNumbers.length;
					// JourneyDate Format.
					String inputDateString = "", outputDateString = null;
					// Replaces the field's US-locale formatter with a default-locale one using the
					// same pattern. Later searches in this instance also format their request date
					// with this one.
					apiDateFormat = new SimpleDateFormat("yyyy-MM-dd",
							Locale.getDefault());
					// Both patterns are the same, so each journey date is parsed and printed again
					// in the same year-month-day layout. A parse failure is printed and leaves
					// journeyDate and returnJourneyDate as they were.
					try {
						DateFormat outputFormat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						Date date;
						if (journeyCount == 1) {
							inputDateString = journeyDates[0];
							date = apiDateFormat.parse(inputDateString);
							outputDateString = outputFormat.format(date);
							journeyDate = outputDateString;
						}
						if (journeyCount == 2) {
							inputDateString = journeyDates[0];
							String rinputDateString = journeyDates[1];
							date = apiDateFormat.parse(inputDateString);
							Date date1 = apiDateFormat
									.parse(rinputDateString);
							outputDateString = outputFormat.format(date);
							journeyDate = outputDateString;
							returnJourneyDate = outputFormat.format(date1);
						}
					} catch (ParseException e1) {

						e1.printStackTrace();
					}
					// Send to Cancel Activity
					if (journeyCount == 1) {
						Intent confirmCancelIntent = new Intent(
								CancellationActivity.this,
								ConfirmCancelActivity.class);

						confirmCancelIntent.putExtra("OrderDetailID",
								orderDetailIds[0]);
						confirmCancelIntent.putExtra("OrderID", orderIds[0]);
						confirmCancelIntent.putExtra("OrderAmount",
								orderAmounts[0]);
						confirmCancelIntent.putExtra("RefundAmount",
								refundAmounts[0]);
						confirmCancelIntent.putExtra("SeatNames",
								seatNames[0]);


						confirmCancelIntent.putExtra("journeyDate", journeyDate);
						confirmCancelIntent.putExtra("subRoute", subRoutes[0]);
						confirmCancelIntent.putExtra("PNRNo", pnrNumbers[0]);
						confirmCancelIntent.putExtra("RefundPer",
								refundPercents[0]);
						confirmCancelIntent.putExtra("CustName", custName);
						confirmCancelIntent.putExtra("CustMobile", custMobile);
						confirmCancelIntent.putExtra("sel_SourceCityID", fromCityIds[0]);
						confirmCancelIntent.putExtra("sel_DestinationCityID", toCityIds[0]);
						confirmCancelIntent.putExtra("FromActivity",
								"CancellationActivity");
						// Carries journeyCount, which is always 1 in this branch.
						confirmCancelIntent.putExtra("NojourneyType",
								journeyCount);
						confirmCancelIntent.putExtra("et_email",
								emailInput.getText().toString());
						confirmCancelIntent.putExtra("et_Pay_PNR", pnrInput
								.getText().toString());
						confirmCancelIntent.putExtra("ITS_SeatString11",seatStrings[0].toString());
						confirmCancelIntent.putExtra("PNRAmount",pnrAmounts[0].toString());
						confirmCancelIntent.putExtra("TotalPax",totalPaxCounts[0]);
						startActivity(confirmCancelIntent);
						// The slide animation is optional. Any failure setting it is ignored,
						// since the next screen has already been started.
						try {
							overridePendingTransition(R.anim.slide_right,
									R.anim.slide_left);
						} catch (Exception ex) {
						}
					}
					// Two journeys pass index 0 under the plain keys and index 1 under r_-prefixed
					// keys. The seat list and PNR amount of each journey go under separate keys.
					if (journeyCount == 2) {
						Intent confirmCancelIntent = new Intent(
								CancellationActivity.this,
								ConfirmCancelActivity.class);
						confirmCancelIntent.putExtra("OrderDetailID",
								orderDetailIds[0]);
						confirmCancelIntent.putExtra("OrderID", orderIds[0]);
						confirmCancelIntent.putExtra("OrderAmount",
								orderAmounts[0]);
						confirmCancelIntent.putExtra("RefundAmount",
								refundAmounts[0]);
						confirmCancelIntent.putExtra("SeatNames",
								seatNames[0]);
						confirmCancelIntent.putExtra("journeyDate", journeyDate);
						confirmCancelIntent.putExtra("subRoute", subRoutes[0]);
						confirmCancelIntent.putExtra("PNRNo", pnrNumbers[0]);
						confirmCancelIntent.putExtra("RefundPer",
								refundPercents[0]);
						confirmCancelIntent.putExtra("CustName", custName);
						confirmCancelIntent.putExtra("CustMobile", custMobile);
						confirmCancelIntent.putExtra("sel_SourceCityID",
								fromCityIds[0]);
						confirmCancelIntent.putExtra("sel_DestinationCityID",
								toCityIds[0]);
						confirmCancelIntent.putExtra("FromActivity",
								"CancellationActivity");
						confirmCancelIntent
								.putExtra("NojourneyType", journeyCount);
						confirmCancelIntent.putExtra("r_OrderDetailID",
								orderDetailIds[1]);
						confirmCancelIntent.putExtra("r_OrderID", orderIds[1]);
						confirmCancelIntent.putExtra("r_OrderAmount",
								orderAmounts[1]);
						confirmCancelIntent.putExtra("r_RefundAmount",
								refundAmounts[1]);
						confirmCancelIntent.putExtra("r_SeatNames",
								seatNames[1]);
						confirmCancelIntent.putExtra("r_journeyDate",
								returnJourneyDate);
						confirmCancelIntent.putExtra("r_subRoute", subRoutes[1]);
						confirmCancelIntent.putExtra("r_PNRNo", pnrNumbers[1]);
						confirmCancelIntent.putExtra("r_RefundPer",
								refundPercents[1]);
						confirmCancelIntent.putExtra("r_sel_SourceCityID",
								fromCityIds[1]);
						confirmCancelIntent.putExtra("r_sel_DestinationCityID",
								toCityIds[1]);
						confirmCancelIntent.putExtra("et_email", emailInput
								.getText().toString());
						confirmCancelIntent.putExtra("et_Pay_PNR", pnrInput
								.getText().toString());
						confirmCancelIntent.putExtra("ITS_SeatString0",
								seatStrings[0].toString());
						confirmCancelIntent.putExtra("ITS_SeatString1",
								seatStrings[1].toString());
						confirmCancelIntent.putExtra("PNRAmount",
								pnrAmounts[0].toString());
						confirmCancelIntent.putExtra("PNRAmount1",
								pnrAmounts[1].toString());
						confirmCancelIntent.putExtra("TotalPax",
								totalPaxCounts[0]);
						confirmCancelIntent.putExtra("r_TotalPax",
								totalPaxCounts[1]);
						startActivity(confirmCancelIntent);
						try {
							overridePendingTransition(R.anim.slide_right,
									R.anim.slide_left);
						} catch (Exception ex) {
						}
					}
				}
				break;
			}
		}
	}

}
