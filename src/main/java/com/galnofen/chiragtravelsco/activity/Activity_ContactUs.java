/*
 * Shows branch contact details. When a network is available, it fetches the contact list with a
 * SOAP call on a background task; otherwise it fills the branch-city spinner straight from the
 * local database. ContactDetailsTask posts the request, then parseContacts fills parallel arrays
 * and the contacts list from the XML, and parseStatus appends status entries to that same list.
 * Head-office entries from the arrays go into the customer-care text, the list is stored through
 * DatabaseHelper, and the spinner is rebuilt from the stored cities. Picking a city reads contacts
 * back from the database and renders each matching branch as HTML in the detail text.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.model.BranchContact;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.NetworkChecker;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Activity_ContactUs extends BaseActivity {

	private TextView customerCareView, detailText;
	private Spinner branchSpinner;
	private ArrayAdapter<String> branchAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Parallel arrays filled by parseContacts, one slot per ContactDetailsList element in document
	 * order, so index i in each refers to the same element. onPostExecute reads them together to
	 * build the head-office block.
	 */
	private String[] cityNames, cityAreaNames, addresses, stateNames,
			contactNumbers, emailIds;
	/**
	 * Parsed from the id, IsHoOffice and IsActive tags. A slot whose tag is missing or not an
	 * integer keeps 0, so that element never passes the head-office check.
	 */
	private int[] contactIds, hoOfficeFlags, activeFlags;
	/**
	 * Spinner labels. Slot 0 holds a prompt string and slots 1 onward hold City_Name values from
	 * the database cursor, so spinner position p maps directly to branchCityNames[p].
	 */
	private String[] branchCityNames;
	/**
	 * Accumulates head-office HTML across entries, with "<br/>" added between entries once it is
	 * non-empty.
	 */
	private String detailHtml = "";
	/**
	 * Filled by parseContacts and parseStatus during a network load, then replaced by
	 * database.getContactDetails() whenever a city is picked.
	 */
	private List<BranchContact> contacts;
	private DatabaseHelper database;
	/**
	 * Reassigned for each contact scanned on selection, so it ends up holding the last one looked
	 * at.
	 */
	private BranchContact selectedContact;
	private ApiClient apiClient = new ApiClient();
	private SoapRequests requestBuilder = new SoapRequests();
	private NetworkChecker networkChecker;
	/**
	 * Session preferences: userId is read from here for the request, and the chosen branch city id
	 * is written here on selection.
	 */
	private SessionStore prefs;
	private int userId;

	/**
	 * Wires the views, then chooses between a network load, which leaves the spinner without an
	 * adapter until the task finishes, and an offline load that fills the spinner synchronously
	 * from the database. The selection listener is attached in both cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		customerCareView = (TextView) findViewById(R.id.txtCustomerCare);
		detailText = (TextView) findViewById(R.id.tv_contactUs_detail);
		branchSpinner = (Spinner) findViewById(R.id.sp_contact_Us);
		networkChecker = new NetworkChecker(this);
		// Create CrashHandler
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"ConrtactUs Activity"));
		// Menu button
		ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		// The menu button is reused as a back button that closes the activity.
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView act_title = (TextView) findViewById(R.id.txtTitle_Base);
		act_title.setText(R.string.contactUsTitle);
		act_title.setBackgroundColor(getResources().getColor(R.color.dateColor));
		
		// Initialise SessionStore and DatabaseHelper
		prefs = new SessionStore(this);
		database = new DatabaseHelper(this);
		contacts = new ArrayList<BranchContact>();
		userId = prefs.getUserId();

		detailText.setVisibility(View.VISIBLE);
		// check internet connection
		if (networkChecker.isConnected() == true) {
			// The dialog is not cancelable, so it stays up until onPostExecute dismisses it. The
			// task then receives the SOAP method name and the request body as its two parameters,
			// the body built with a single space as its second argument.
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
			}
			// call async task and create class object of inner class
			new ContactDetailsTask("ContactDetailsList").executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "ContactDetailsList",
					requestBuilder.buildContactDetailsRequest(userId, " "));
		} else {
			// Offline path: cities come only from what an earlier successful load stored in the
			// database.
			detailText.setText("");
			Cursor cursor = database.getBranchCities();
			// One extra slot for the prompt at index 0. For example, a cursor of 3 cities gives an
			// array of length 4 with the cities at indices 1 to 3.
			branchCityNames = new String[cursor.getCount() + 1];
			branchCityNames[0] = getString(R.string.SelectBranchCity);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int i = 1;
					do {
						String cityName = cursor.getString(cursor
								.getColumnIndex("City_Name"));
						branchCityNames[i] = cityName;
						i++;
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			// Uses the spinner_item layout, while the successful online path uses feedback_item.
			branchAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, branchCityNames);
			branchAdapter
					.setDropDownViewResource(R.layout.autocomplete_items);
			branchSpinner.setAdapter(branchAdapter);
		}

		branchSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Position 0 is the prompt and is ignored, leaving the detail text unchanged.
					// For any other position, the chosen city's id is saved to the session,
					// contacts are reloaded from the database, and each contact whose cityName
					// equals the chosen name becomes an HTML block.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Scans for the index equal to position; only that iteration does any
						// work, so the body runs at most once per selection.
						for (int j = 0; j <= branchCityNames.length; j++) {
							if (position != 0) {
								if (position == j) {
									String selectedCity = branchCityNames[j];

									// A fresh SessionStore is created before storing the branch
									// city id, which is looked up by the selected city name.
									prefs = new SessionStore(Activity_ContactUs.this);
									String cityId = database.getBranchCityId(selectedCity);
									prefs.setBranchCityId(cityId);
									// Contacts come from the database, not from the network
									// response, so selection behaves the same online and offline
									// once data has been stored.
									contacts = database.getContactDetails();
									String details = "";
									String contactNo = "";
									String cityName = "";
									String cityAreaName = "";
									String address = "";
									String stateName = "";
									String emailId = "";
									int CityCount = 0;
									for (int i = 0; i < contacts.size(); i++) {
										selectedContact = new BranchContact();
										selectedContact = contacts.get(i);
										if (selectedContact.cityName != null
												&& selectedContact.cityName.equals(selectedCity)) {
											detailText
													.setVisibility(View.VISIBLE);
											// The first match starts the details string and later
											// matches are appended after it. For example, two
											// branches in one city give two consecutive blocks of
											// heading, address, city and state, and phone.
											if (CityCount == 0) {
												cityName = selectedContact.cityName;
												cityAreaName = selectedContact.cityAreaName;
												address = selectedContact.address;
												stateName = selectedContact.stateName;
												contactNo = selectedContact.contactNumber;
												emailId = selectedContact.emailId;
												// A null email ends the block with an empty
												// paragraph instead of an email line.
												if (emailId == null) {
													details = "<p><h2><u><b>"
															+ cityAreaName
															+ "</u></b></h2></p><p>"
															+ address
															+ "</p><p> "
															+ cityName
															+ ", "
															+ stateName
															+ "</p>"
															+ contactNo
															+ "<p></p>";
												} else {
													details = "<p><h2><u><b>"
															+ cityAreaName
															+ "</u ></b></h2></p><p>"
															+ address
															+ "</p><p> "
															+ cityName
															+ ", "
															+ stateName
															+ "</p>"
															+ contactNo
															+ "<p>" + emailId
															+ "</p>";

												}

												CityCount++;
											} else {
												cityName = selectedContact.cityName;
												cityAreaName = selectedContact.cityAreaName;
												address = selectedContact.address;
												stateName = selectedContact.stateName;
												contactNo = selectedContact.contactNumber;
												emailId = selectedContact.emailId;
												if (emailId == null) {
													details = details
															+ "<p><h2><u><b>"
															+ cityAreaName
															+ "</u></b></h2></p>  "
															+ "<p>"
															+ address
															+ "</p><p> "
															+ cityName
															+ ", "
															+ stateName
															+ "</p>"
															+ contactNo
															+ "<p></p>";
												} else {
													details = details
															+ "<p><h2><u><b>"
															+ cityAreaName
															+ "</u></b></h2></p> "
															+ "<p>"
															+ address
															+ "</p><p> "
															+ cityName
															+ ", "
															+ stateName
															+ "</p>"
															+ contactNo
															+ "<p>"
															+ emailId
															+ "</p>";

												}
											}
										}
									}

									// Html.fromHtml turns the markup into styled text. If no
									// contact matches the city, details stays empty and only the
									// wrapper is shown.
									detailText
											.setText(Html
													.fromHtml(
															"<body>"
																	+ "<p>\n"
																	+ details
																	+ "\n"
																	+ "</p>"
																	+ "</body>"));
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Raw AsyncTask whose parameters are the SOAP method name and request body, and whose result
	 * is the response string. value names the request so onPostExecute knows which parsing to run;
	 * only ContactDetailsList is handled.
	 */
	public class ContactDetailsTask extends AsyncTask {

		String value;

		public ContactDetailsTask(String value) {
			this.value = value;
		}

		/**
		 * Runs off the UI thread. requestData[0] is the method name and requestData[1] the body,
		 * matching the executeOnExecutor call in onCreate.
		 */
		@Override
		protected Object doInBackground(Object... requestData) {
			return apiClient.postSoapRequest((String) requestData[0],
					(String) requestData[1]);
		}

		/**
		 * Runs on the UI thread. A non-empty response is parsed, its head-office entries shown and
		 * its contacts stored; a null or empty response falls back to cached cities like the
		 * offline path.
		 */
		@Override
		protected void onPostExecute(Object output) {
			String result = (String) output;

			if (result != null && result.length() > 0 && !result.equals("")) {
				if (value.equals("ContactDetailsList")) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (Exception e) {
							}
						}
					}
					detailText.setText("");
					// Parse Contacts
					parseContacts(result, "ContactDetailsList");
					// Runs after parseContacts and appends to the same contacts list, so the list
					// is non-empty whenever the response has a StatusMessage, even with no contact
					// entries.
					parseStatus(result, "StatusMessage");
					if (contactIds != null && contactIds.length > 0) {
						// An entry enters the customer-care block only when both IsHoOffice and
						// IsActive parsed as 1. Missing or unparseable flags stay 0 and skip it.
						for (int i = 0; i < contactIds.length; i++) {
							// HO Contacts
							if (hoOfficeFlags[i] == 1 && activeFlags[i] == 1) {
								// The first entry goes in without a leading break; each later one
								// is preceded by "<br/>".
								if (!detailHtml.equals("")) {
									detailHtml = detailHtml + "<br/>";
								}
								// "&lt;" is turned back into "<" so markup that arrives escaped
								// renders through Html.fromHtml.
								detailHtml = detailHtml
										+ cityAreaNames[i].replaceAll("&lt;",
												"<")
										+ "<br/>"
										+ cityNames[i].replaceAll("&lt;", "<")
										+ "<br/>"
										+ addresses[i].replaceAll("&lt;", "<")
										+ "<br/>"
										+ stateNames[i].replaceAll("&lt;", "<")
										+ "<br/>"
										+ contactNumbers[i].replaceAll("&lt;",
												"<") + "<br>"
										+ emailIds[i].replaceAll("&lt;", "<");
							}
						}
						customerCareView.setText(Html.fromHtml("<body>"
								+ "<p>\n" + detailHtml + "\n" + "</p>"
								+ "</body>"));
					}

					// The list handed to insertContactDetails includes the status-only entries
					// added by parseStatus.
					if (contacts != null && contacts.size() > 0) {
						// Stores the contacts before reading cities back, so the spinner reflects
						// the just-inserted data.
						database.openDatabase();
						database.insertContactDetails(contacts);
						database.closeDatabase();

						// create spinner value
						Cursor cursor = database.getBranchCities();
						// On an empty cursor, moveToFirst returns false and only the prompt slot
						// is filled.
						branchCityNames = new String[cursor.getCount() + 1];
						branchCityNames[0] = getString(R.string.sp_branchCity);
						if (cursor.moveToFirst()) {
							int i = 1;
							do {
								String cityName = cursor
										.getString(cursor
												.getColumnIndex("City_Name"));
								branchCityNames[i] = cityName;
								i++;
							} while (cursor.moveToNext());
						}
						cursor.close();
						branchAdapter = new ArrayAdapter<String>(
								Activity_ContactUs.this,
								R.layout.feedback_item, branchCityNames);
					} else {
						// Nothing was parsed, so the spinner is built from cities already in the
						// database.
						Cursor cursor = database.getBranchCities();
						branchCityNames = new String[cursor.getCount() + 1];
						branchCityNames[0] = getString(R.string.sp_branchCity);
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								int i = 1;
								do {
									String cityName = cursor
											.getString(cursor
													.getColumnIndex("City_Name"));
									branchCityNames[i] = cityName;
									i++;
								} while (cursor.moveToNext());
							}
						}
						cursor.close();
						branchAdapter = new ArrayAdapter<String>(
								Activity_ContactUs.this,
								R.layout.feedback_item, branchCityNames);
					}
					// The adapter built in either branch above gets the same drop-down layout.
					branchAdapter
							.setDropDownViewResource(R.layout.autocomplete_items);
					branchSpinner.setAdapter(branchAdapter);
					database.close();
				}
			}else {
				// Null or empty response: same fallback as the offline path in onCreate, using the
				// SelectBranchCity prompt and spinner_item layout rather than sp_branchCity and
				// feedback_item.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}
				}
				detailText.setText("");
				Cursor cursor = database.getBranchCities();
				branchCityNames = new String[cursor.getCount() + 1];
				branchCityNames[0] = getString(R.string.SelectBranchCity);
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						int i = 1;
						do {
							String cityName = cursor.getString(cursor
									.getColumnIndex("City_Name"));
							branchCityNames[i] = cityName;
							i++;
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
				branchAdapter = new ArrayAdapter<String>(Activity_ContactUs.this,
						R.layout.spinner_item, branchCityNames);
				branchAdapter
						.setDropDownViewResource(R.layout.autocomplete_items);
				branchSpinner.setAdapter(branchAdapter);
			}
		}
	}

	/**
	 * Back behaves like the title-bar button and closes the activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	// PARSING
	public void parseContacts(String response, String tagType) {
		// Every array is sized to the number of contact elements, including ones later left out of
		// contacts. A text field that is not filled stays empty, a number 0.
		Document _doc = apiClient.parseXml(response);
		// Each ContactDetailsList element is one contact. getElementsByTagName searches all
		// descendants, so nested elements with that name also count.
		NodeList list = _doc.getElementsByTagName(tagType);
		cityNames = new String[list.getLength()];
		cityAreaNames = new String[list.getLength()];
		addresses = new String[list.getLength()];
		stateNames = new String[list.getLength()];
		contactNumbers = new String[list.getLength()];
		emailIds = new String[list.getLength()];
		hoOfficeFlags = new int[list.getLength()];
		contactIds = new int[list.getLength()];
		activeFlags = new int[list.getLength()];
		if (list.getLength() > 0) {
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				BranchContact selContacts = new BranchContact();
				if (element != null) {
					// Save in arrays
					try {
						// Each field read is wrapped separately. A missing child tag makes item(0)
						// null, so getTextContent throws, and a non-numeric value throws in
						// parseInt; either only affects that one field.
						contactIds[i] = Integer.parseInt(element
								.getElementsByTagName("id").item(0)
								.getTextContent());
					} catch (Exception e) {

					}

					try {
						cityNames[i] = element
								.getElementsByTagName("CityName").item(0)
								.getTextContent();
					} catch (Exception e) {
						// Text arrays fall back to an empty string when the tag is missing.
						cityNames[i] = "";
					}

					try {
						cityAreaNames[i] = element
								.getElementsByTagName("CityAreaName")
								.item(0).getTextContent();
					} catch (Exception e) {
						cityAreaNames[i] = "";
					}

					try {
						addresses[i] = element
								.getElementsByTagName("Address").item(0)
								.getTextContent();
					} catch (Exception e) {
						addresses[i] = "";
					}

					try {
						stateNames[i] = element
								.getElementsByTagName("StateName").item(0)
								.getTextContent();
					} catch (Exception e) {
						stateNames[i] = "";
					}

					try {
						contactNumbers[i] = element
								.getElementsByTagName("ContactNumber")
								.item(0).getTextContent();
					} catch (Exception e) {
						contactNumbers[i] = "";
					}

					try {
						emailIds[i] = element
								.getElementsByTagName("EmailID").item(0)
								.getTextContent();
					} catch (Exception e) {
						emailIds[i] = "";
					}

					try {
						hoOfficeFlags[i] = Integer.parseInt(element
								.getElementsByTagName("IsHoOffice").item(0)
								.getTextContent());
					} catch (Exception e) {

					}

					try {
						activeFlags[i] = Integer.parseInt(element
								.getElementsByTagName("IsActive").item(0)
								.getTextContent());
					} catch (Exception e) {

					}

					// Save contact details into the object
					try {
						// The BranchContact object is filled separately from the arrays. Its
						// fields are simply left unassigned when a tag is missing, with no
						// empty-string fallback.
						selContacts.id = element
								.getElementsByTagName("id").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.orderBy = element
								.getElementsByTagName("OrderBy").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.status = element
								.getElementsByTagName("Status").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.cityName = element
								.getElementsByTagName("CityName").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.cityAreaName = element
								.getElementsByTagName("CityAreaName")
								.item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.address = element
								.getElementsByTagName("Address").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.stateName = element
								.getElementsByTagName("StateName").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.contactNumber = element
								.getElementsByTagName("ContactNumber")
								.item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.emailId = element
								.getElementsByTagName("EmailID").item(0)
								.getTextContent();
					} catch (Exception e) {

					}

					try {
						selContacts.isActive = element
								.getElementsByTagName("IsActive").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.createDate = element
								.getElementsByTagName("CreateDate").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					try {
						selContacts.modifyDate = element
								.getElementsByTagName("ModifyDate").item(0)
								.getTextContent();
					} catch (Exception e) {

					}

					// Only entries with a non-empty OrderBy and IsActive text exactly "1" go into
					// contacts, while the arrays keep every element. For example, an element with
					// IsActive 0 still has an array slot but is not stored or listed by city.
					if (selContacts.orderBy != null
							&& selContacts.orderBy.length() > 0
							&& "1".equals(selContacts.isActive)) {
						contacts.add(selContacts);
					}
				}
			}
		}
	}

	// Adds one entry per status message, carrying only its status
	public void parseStatus(String response, String tagType) {
		// Parses the response again rather than reusing the document from parseContacts. Entries
		// go to the end of contacts, after the contact entries.
		Document _doc = apiClient.parseXml(response);
		NodeList list = _doc.getElementsByTagName(tagType);
		if (list.getLength() > 0) {
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				BranchContact selectedContacts = new BranchContact();
				if (element != null) {
					try {
						selectedContacts.status = element
								.getElementsByTagName("Status").item(0)
								.getTextContent();
					} catch (Exception e) {

					}
					// An entry is added even when its Status tag is missing, in which case status
					// stays unassigned.
					contacts.add(selectedContacts);
				}
			}
		}
	}
}
