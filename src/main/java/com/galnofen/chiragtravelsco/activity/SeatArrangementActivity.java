/*
 * Shows a bus seat map for one leg of a trip and collects the chosen seats, passenger genders and
 * boarding and dropping points before moving on to payment or to the return-route list. onCreate
 * reads the session and the booking preferences to decide whether the onward or the return leg is
 * shown. It fills two spinners from '#'-separated "id|name|time" strings and starts
 * SeatDetailsTask, which posts a SOAP request off the UI thread. parseSeatLayout splits the reply
 * into parallel lower-deck and upper-deck arrays, and renderLowerDeck and renderUpperDeck turn
 * those arrays into absolutely placed buttons whose ids are array indexes. onClick edits the
 * selectedSeats list through addSeatSelection, and on Continue it folds that list into joined
 * strings and totals that are saved to the booking preferences.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.activitybase.BaseActivity;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.BookingPreferences;
import com.galnofen.chiragtravelsco.booking.DatabaseHelper;
import com.galnofen.chiragtravelsco.booking.ReturnBookingPreferences;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.model.TripPackage;
import com.galnofen.chiragtravelsco.util.CrashHandler;
import com.galnofen.chiragtravelsco.util.DialogHelper;
import com.galnofen.chiragtravelsco.util.SeatColorScheme;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own click listener for the back button, the two action buttons and every
 * seat button. onClick tells them apart only by view id, and treats any id other than the menu,
 * view-selection and continue ids as a seat index into the current deck's arrays.
 */
public class SeatArrangementActivity extends BaseActivity implements OnClickListener {

	/**
	 * The point arrays are sized one longer than the token count. Index 0 holds a placeholder
	 * entry and indexes 1..n hold the parsed points, so a spinner position can be used directly as
	 * an array index.
	 */
	private String[] boardingPointNames, droppingPointNames,
			droppingPointTimes, droppingPointLabels, boardingPointLabels,
			sessionParams, seatMessages, boardingPointTimes,
			boardingPointTokens, droppingPointTokens, droppingPointIds;

	/**
	 * The seat* arrays describe lower-berth seats and the upper* arrays describe upper-berth
	 * seats; parseSeatLayout allocates both sets. droppingPointId starts as "0", so Continue
	 * passes its dropping check when no dropping spinner is wired up. Picking the placeholder at
	 * spinner position 0 sets it to "", which Continue rejects.
	 */
	private String journeyDate, genderList, seatAvailableFlags[], seatDeckTypes[],
			seatLadiesFlags[], seatNumbers[], upLowBerthTexts[], routeKey,
			journeyDay, couponCode, seatNameList, seatIdList, passengerGenderList,
			seatFareList, seatTaxList, seatBaseFareList, seatSummary,
			seatDetailSummary, droppingPointId = "0", selectedDroppingLabel,droppingPointName="",droppingPointTime="",upperSeatNumbers[],upperDeckTypes[],
			upperLadiesFlags[], upperAvailableFlags[], upperMessages[];

	/**
	 * seatSelectMode is 1 when seats are picked without a gender prompt and 0 when a Male/Female
	 * dialog is shown; onCreate sets it from the session status. The category counters and the
	 * list strings are rebuilt from scratch on each Continue tap.
	 */
	int seatIds[], upperSeatIds[], seatTypes[], upperSeatTypes[],
			seatCategories[], selectedSeatCount, upperBlockTypes[],
			upperSeatCategories[], upperSeatRates[], category0Count,
			category1Count, category2Count, seatRows[], seatColumns[],seatBlockTypes[],
			seatRowSpans[], seatColumnSpans[], seatRates[], seatSelectMode = 0,
			userId, busType,seatLowPriceFlags[],upperRowSpans[],upperColumnSpans[],upperRows[],upperColumns[],upperLowPriceFlags[];

	TextView routeView, routeNameView, journeyDateView;

	ScrollView seatScroll;

	RelativeLayout lowerLayout, upperLayout;

	Dialog discardDialog;

	/**
	 * Loaded once from DatabaseHelper in onCreate; only the last scheme in the list decides the
	 * four colours.
	 */
	List<SeatColorScheme> seatColorSchemes;

	/**
	 * One TripPackage per chosen seat, in the order the seats were picked. Later clicks find an
	 * entry again by comparing seat numbers.
	 */
	List<TripPackage> selectedSeats;

	ImageButton menuButton;

	Spinner boardingSpinner, droppingSpinner;
	ArrayAdapter<String> boardingAdapter, droppingAdapter;

	Bundle intentExtras;

	View emptyView, bookedView, ladiesView, selectedView;

	Button continueButton, lowerTabButton, upperTabButton, viewSelectionButton,
			discardButton;

	LinearLayout dropPointLayout;

	GradientDrawable emptyDrawable, bookedDrawable, ladiesDrawable,
			selectedDrawable;

	/**
	 * ARGB ints parsed from the colour scheme. If the scheme list is empty they keep Java's
	 * default of 0.
	 */
	int emptyColor, bookedColor, ladiesColor, selectedColor;
	/**
	 * Running sums that Continue fills from selectedSeats and passes to the booking preferences as
	 * strings.
	 */
	double totalFare, totalTax, totalBaseFare,
			category1Fare, category0Fare, category2Fare,upperTotalFares[],seatTotalFares[],upperBaseFares[],
			seatBaseFares[], seatServiceTaxes[], upperServiceTaxes[];

	/**
	 * Passed to CrashHandler so uncaught errors on this screen carry this tag.
	 */
	String activityTag = "SeatArrangementActivity";
	DatabaseHelper seatDetailsDb;

	BookingPreferences onwardBookingDb;
	ReturnBookingPreferences returnBookingDb;

	SessionStore sessionStore;

	/**
	 * selectedBoardingId stays "" until a real boarding point is picked, and Continue refuses to
	 * proceed while it is "".
	 */
	private String selectedBoardingLabel, selectedBoardingName,
			droppingPointsRaw, boardingPointsRaw,
			boardingPointIds[], selectedBoardingTime,
			selectedBoardingId = "";

	StringTokenizer pointTokenizer;
	String pointEntry;
	List<String> boardingLabels, droppingLabels;
	
	/**
	 * apiClient both posts the SOAP request and parses the XML reply; requestBuilder produces the
	 * request body.
	 */
	ApiClient apiClient=new ApiClient();
	SoapRequests requestBuilder=new SoapRequests();
	/**
	 * Seat buttons on both decks reuse ids 0..n-1, so this flag alone decides which deck's arrays
	 * a clicked id indexes. The tab buttons keep it in step with the visible layout.
	 */
	boolean lowerDeckSelected=true;

	/**
	 * Shown just before the seat request starts and dismissed in onPostExecute on both the failure
	 * path and the success path.
	 */
	ProgressDialog gettingSeats;

	/**
	 * Wires up the views, applies the seat colours, chooses the onward or the return leg, builds
	 * the point spinners and then starts the seat request. The deck tab listeners are attached
	 * last, but the asynchronous reply cannot be handled before onCreate returns.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seat_arrangement);

		// handle uncaught error
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,activityTag));

		// The menu button is turned into a back arrow, and its clicks reach onClick, which
		// finishes the activity.
		menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
		menuButton.setImageResource(R.drawable.ic_action_back);
		menuButton.setOnClickListener(this);

		sessionStore = new SessionStore(this);
		selectedSeats = new LinkedList<TripPackage>();
		onwardBookingDb = new BookingPreferences(this);
		returnBookingDb = new ReturnBookingPreferences(this);

		dropPointLayout=(LinearLayout)findViewById(R.id.sp_Linear);

		routeView = (TextView) findViewById(R.id.tv_FromTo);
		routeNameView = (TextView) findViewById(R.id.tv_RouteNameSeat);
		journeyDateView = (TextView) findViewById(R.id.tv_Seat_JDate);
		seatScroll = (ScrollView) findViewById(R.id.scrollView1);
		lowerLayout = (RelativeLayout) findViewById(R.id.li_Arrangement);
		upperLayout = (RelativeLayout) findViewById(R.id.li_UpLower);

		droppingSpinner = (Spinner) findViewById(R.id.sp_DropingPoint);
		boardingSpinner = (Spinner) findViewById(R.id.sp_BoardingPoint);
		viewSelectionButton = (Button) findViewById(R.id.btn_ViewSeatSelection);
		discardButton = (Button) findViewById(R.id.btn_discardReturnTripSeat);
		continueButton = (Button) findViewById(R.id.btn_Continue);
		lowerTabButton = (Button) findViewById(R.id.btn_lower);
		

		// The icons only open their spinner's dropdown through performClick; selection handling
		// stays in the spinner listeners.
		boardingIcon=(ImageView)findViewById(R.id.ivBoardingPoint);
		boardingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boardingSpinner.performClick();
			}
		});
		dropIcon=(ImageView)findViewById(R.id.ivDropPoint);
		dropIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				droppingSpinner.performClick();
			}
		});
		// The lower tab starts highlighted to match lowerDeckSelected's initial true.
		lowerTabButton.setBackgroundResource(R.drawable.tab_selected);
		upperTabButton = (Button) findViewById(R.id.btn_upper);
		emptyView = (View) findViewById(R.id.viewAvailable);
		bookedView = (View) findViewById(R.id.viewBooked);
		ladiesView = (View) findViewById(R.id.viewLadies);
		selectedView = (View) findViewById(R.id.viewSelected);

		// setting color scheme
		seatDetailsDb = new DatabaseHelper(this);
		// The schemes are read into memory and the helper is closed before they are used.
		seatColorSchemes = seatDetailsDb.getColorSchemes();
		seatDetailsDb.close();
		SeatColorScheme colorScheme;

		// Each pass overwrites the four colours and legend drawables, so with several schemes the
		// last one is used. Each legend swatch gets a flat fill with a 2-pixel stroke of the same
		// colour.
		for (int i = 0; i < seatColorSchemes.size(); i++) {
			colorScheme = seatColorSchemes.get(i);
			emptyColor = Color.parseColor(colorScheme.availableColor);
			emptyDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { emptyColor, emptyColor });
			emptyDrawable.setStroke(2, emptyColor);
			emptyView.setBackgroundDrawable(emptyDrawable);

			bookedColor = Color.parseColor(colorScheme.bookedColor);
			bookedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { bookedColor, bookedColor });
			bookedDrawable.setStroke(2, bookedColor);
			bookedView.setBackgroundDrawable(bookedDrawable);

			ladiesColor = Color.parseColor(colorScheme.ladiesColor);
			ladiesDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { ladiesColor, ladiesColor });
			ladiesDrawable.setStroke(2, ladiesColor);
			ladiesView.setBackgroundDrawable(ladiesDrawable);

			selectedColor = Color.parseColor(colorScheme.selectedColor);
			selectedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { selectedColor, selectedColor });
			selectedDrawable.setStroke(2, selectedColor);
			selectedView.setBackgroundDrawable(selectedDrawable);
		}

		TextView txtHead = (TextView) findViewById(R.id.txtTitle_Base);
		txtHead.setText(R.string.selectSeatTitle);
		txtHead.setBackgroundColor(getResources().getColor(R.color.dateColor));

		sessionStore = new SessionStore(this);

		// The activity status is a comma-separated string that needs at least 14 fields. Field 13
		// chooses the gender-prompt mode here, and field 11 is read later by the render methods to
		// hide the dropping point.
		sessionParams = sessionStore.getActivityStatus().split(",");
		if (sessionParams[13].equals("0"))
			seatSelectMode = 0;
		else
			seatSelectMode = 1;

		// Everything selection-related stays hidden until the seat layout has been drawn;
		// renderLowerDeck and renderUpperDeck reveal it again.
		boardingSpinner.setVisibility(View.GONE);
		droppingSpinner.setVisibility(View.GONE);
		boardingIcon.setVisibility(View.GONE);
		dropIcon.setVisibility(View.GONE);
		dropPointLayout.setVisibility(View.GONE);
		continueButton.setVisibility(View.GONE);
		viewSelectionButton.setVisibility(View.GONE);
		continueButton.setOnClickListener(this);
		viewSelectionButton.setOnClickListener(this);

		userId = sessionStore.getUserId();
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			busType = intentExtras.getInt("BUSTYPE");
		}
		// Trip type 2 is the return leg, read from ReturnBookingPreferences, and only this leg
		// shows the discard button. Any other trip type takes the onward branch below.
		if (sessionStore.getTripType() == 2) {
			busType = intentExtras.getInt("BUSTYPE");
			routeKey = returnBookingDb.getReturnReferenceNumber();
			journeyDate = sessionStore.getReturnDate();
			journeyDay = sessionStore.getReturnDay();
			sessionStore.getEmail();
			sessionStore.getPhone();

			discardButton.setVisibility(View.VISIBLE);

			journeyDateView.setText(sessionStore.getReturnDay()
					+ " " + sessionStore.getReturnDate()
					+ "  "+returnBookingDb.getReturnCityTime());
			routeView.setText(returnBookingDb.getReturnFromCityName()
					+ " To "
					+ returnBookingDb.getReturnToCityName());
			routeNameView.setText(""
					+ returnBookingDb.getReturnArrangementName());

			droppingPointsRaw = returnBookingDb.getReturnDroppingPoints();
			boardingPointsRaw = returnBookingDb.getReturnBoardingPoints();

			// each boarding point is "id|name|time", points separated by '#'
			if (boardingPointsRaw != null && boardingPointsRaw.length() > 0) {
				// Example: "12|Central|06:30#15|Market|07:00" splits into two tokens, the arrays
				// get length 3, and label 1 becomes "06:30 @ Central".
				boardingPointTokens = boardingPointsRaw.split("#");
				boardingLabels = new ArrayList<String>();
				boardingPointIds = new String[boardingPointTokens.length + 1];
				boardingPointNames = new String[boardingPointTokens.length + 1];
				boardingPointTimes = new String[boardingPointTokens.length + 1];
				boardingPointLabels = new String[boardingPointTokens.length + 1];

				boardingPointIds[0] = "";
				boardingPointNames[0] = "";
				// The placeholder row has an empty id and name and the time "000000", so choosing
				// it clears the selection.
				boardingPointTimes[0] = "000000";
				boardingPointLabels[0] = getResources().getString(R.string.selectBoardingPoint);
				boardingLabels.add(boardingPointLabels[0]);

				for (int i = 0; i < boardingPointTokens.length; i++) {
					pointEntry = boardingPointTokens[i];
					// StringTokenizer merges adjacent '|' characters, so each entry needs three
					// non-empty fields, or nextToken throws NoSuchElementException.
					pointTokenizer = new StringTokenizer(pointEntry, "|");
					boardingPointIds[i + 1] = pointTokenizer.nextToken();
					boardingPointNames[i + 1] = pointTokenizer.nextToken();
					boardingPointTimes[i + 1] = pointTokenizer.nextToken();
					boardingPointLabels[i + 1] = boardingPointTimes[i + 1]
							+ " @ " + boardingPointNames[i + 1];
					boardingLabels.add(boardingPointLabels[i + 1]);
				}

				boardingAdapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.feedback_item, boardingLabels);
				boardingAdapter
						.setDropDownViewResource(R.layout.autocomplete_items);
				boardingSpinner.setAdapter(boardingAdapter);
				boardingSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent,
									View arg, int position, long id) {

								selectedBoardingLabel = boardingAdapter
										.getItem(position);
								// Position p maps straight to array index p because the
								// placeholder sits at 0 in both the adapter and the arrays.
								selectedBoardingId = boardingPointIds[position];
								selectedBoardingName = boardingPointNames[position];
								selectedBoardingTime = boardingPointTimes[position];

								// Only a real pick scrolls the seat view to its bottom.
								if(position>0)
									seatScroll.fullScroll(View.FOCUS_DOWN);
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
				// With exactly one boarding point it is preselected at position 1, and the user
				// does not have to choose it.
				if (boardingPointTokens.length == 1) {
					boardingSpinner.setSelection(1);
				}
			}

			if (droppingPointsRaw != null && droppingPointsRaw.length() > 0) {
				droppingPointTokens = droppingPointsRaw.split("#");
				droppingLabels = new ArrayList<String>();
				droppingPointIds = new String[droppingPointTokens.length + 1];
				droppingPointNames = new String[droppingPointTokens.length + 1];
				droppingPointTimes = new String[droppingPointTokens.length + 1];
				droppingPointLabels = new String[droppingPointTokens.length + 1];

				droppingPointIds[0] = "";
				droppingPointNames[0] = "";
				droppingPointTimes[0] = "000000";
				droppingPointLabels[0] = getResources().getString(R.string.SelectDroppingPoin);
				droppingLabels.add(droppingPointLabels[0]);

				for (int i = 0; i < droppingPointTokens.length; i++) {
					// An empty token hides the dropping widgets and adds no label, and its array
					// slot is left unset.
					if(droppingPointTokens[i].equals("")){
						droppingSpinner.setVisibility(View.GONE);
						dropPointLayout.setVisibility(View.GONE);
						dropIcon.setVisibility(View.GONE);
					}else{

						pointEntry = droppingPointTokens[i];
						pointTokenizer = new StringTokenizer(pointEntry, "|");
						droppingPointIds[i + 1] = pointTokenizer.nextToken();
						droppingPointNames[i + 1] = pointTokenizer.nextToken();
						droppingPointTimes[i + 1] = pointTokenizer.nextToken();
						droppingPointLabels[i + 1] = droppingPointTimes[i + 1]
								+ " @ " + droppingPointNames[i + 1];
						droppingLabels.add(droppingPointLabels[i + 1]);
					}
				}

				droppingAdapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.feedback_item, droppingLabels);
				droppingAdapter
						.setDropDownViewResource(R.layout.autocomplete_items);
				droppingSpinner.setAdapter(droppingAdapter);
				droppingSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent,
									View arg, int position, long id) {
								// The same position-to-index mapping as the boarding listener;
								// position 0 sets droppingPointId to "", which blocks Continue.
								selectedDroppingLabel = droppingAdapter
										.getItem(position);
								droppingPointId = droppingPointIds[position];
								droppingPointName = droppingPointNames[position];
								droppingPointTime = droppingPointTimes[position];
								if(position>0)
									seatScroll.fullScroll(View.FOCUS_DOWN);
							}

							public void onNothingSelected(AdapterView<?> parent) {

							}

						});
				// A single dropping point is preselected the same way as a single boarding point.
				if (droppingPointTokens.length == 1) {
					droppingSpinner.setSelection(1);
				}

			}else {
				// With no dropping-point string no listener is attached, so droppingPointId keeps
				// its initial "0".
				droppingSpinner.setVisibility(View.GONE);
				dropPointLayout.setVisibility(View.GONE);
				dropIcon.setVisibility(View.GONE);
			}

		} else {

			// Onward leg: trip types 0 and 1 both read from BookingPreferences and use the same
			// parsing as the return branch.
			busType = intentExtras.getInt("BUSTYPE");
			routeKey = onwardBookingDb.getReferenceNumber();
			journeyDate = sessionStore.getJourneyDate();
			journeyDay = sessionStore.getJourneyDay();
			sessionStore.getEmail();

			journeyDateView.setText(sessionStore.getJourneyDay()
					+ " " + sessionStore.getJourneyDate()+"  "+onwardBookingDb.getCityTime());
					
			routeView.setText(onwardBookingDb.getFromCityName()
					+ " To "
					+ onwardBookingDb.getToCityName());
			routeNameView.setText(""
					+ onwardBookingDb.getArrangementName());

			droppingPointsRaw = onwardBookingDb.getDroppingPoints();
			boardingPointsRaw = onwardBookingDb.getBoardingPoints();

			// each boarding point is "id|name|time", points separated by '#'
			if (boardingPointsRaw != null && boardingPointsRaw.length() > 0) {
				// Same "id|name|time" parsing as the return branch, with the placeholder at index
				// 0.
				boardingPointTokens = boardingPointsRaw.split("#");
				boardingLabels = new ArrayList<String>();
				boardingPointIds = new String[boardingPointTokens.length + 1];
				boardingPointNames = new String[boardingPointTokens.length + 1];
				boardingPointTimes = new String[boardingPointTokens.length + 1];
				boardingPointLabels = new String[boardingPointTokens.length + 1];

				boardingPointIds[0] = "";
				boardingPointNames[0] = "";
				boardingPointTimes[0] = "000000";
				boardingPointLabels[0] = getResources().getString(R.string.selectBoardingPoint);
				boardingLabels.add(boardingPointLabels[0]);

				for (int i = 0; i < boardingPointTokens.length; i++) {
					pointEntry = boardingPointTokens[i];
					pointTokenizer = new StringTokenizer(pointEntry, "|");
					boardingPointIds[i + 1] = pointTokenizer.nextToken();
					boardingPointNames[i + 1] = pointTokenizer.nextToken();
					boardingPointTimes[i + 1] = pointTokenizer.nextToken();
					boardingPointLabels[i + 1] = boardingPointTimes[i + 1]
							+ " @ " + boardingPointNames[i + 1];
					boardingLabels.add(boardingPointLabels[i + 1]);
				}

				boardingAdapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.feedback_item, boardingLabels);
				boardingAdapter
						.setDropDownViewResource(R.layout.autocomplete_items);
				boardingSpinner.setAdapter(boardingAdapter);
				boardingSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// Same selection mapping as the return-leg boarding listener.
							public void onItemSelected(AdapterView<?> parent,
													   View arg, int position, long id) {

								selectedBoardingLabel = boardingAdapter
										.getItem(position);
								selectedBoardingId = boardingPointIds[position];
								selectedBoardingName = boardingPointNames[position];
								selectedBoardingTime = boardingPointTimes[position];

								if(position>0)
									seatScroll.fullScroll(View.FOCUS_DOWN);
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
				// A single onward boarding point is preselected at position 1.
				if (boardingPointTokens.length == 1) {
					boardingSpinner.setSelection(1);
				}
			}

			if (droppingPointsRaw != null && droppingPointsRaw.length() > 0) {
				droppingPointTokens = droppingPointsRaw.split("#");
				droppingLabels = new ArrayList<String>();
				droppingPointIds = new String[droppingPointTokens.length + 1];
				droppingPointNames = new String[droppingPointTokens.length + 1];
				droppingPointTimes = new String[droppingPointTokens.length + 1];
				droppingPointLabels = new String[droppingPointTokens.length + 1];

				droppingPointIds[0] = "";
				droppingPointNames[0] = "";
				droppingPointTimes[0] = "000000";
				droppingPointLabels[0] = getResources().getString(R.string.selectDroppingPoint);
				droppingLabels.add(droppingPointLabels[0]);

				for (int i = 0; i < droppingPointTokens.length; i++) {

					// An empty onward dropping token hides the dropping widgets the same way as in
					// the return branch.
					if(droppingPointTokens[i].equals("")){
						droppingSpinner.setVisibility(View.GONE);
						dropPointLayout.setVisibility(View.GONE);
						dropIcon.setVisibility(View.GONE);
					}else{
						pointEntry = droppingPointTokens[i];
						pointTokenizer = new StringTokenizer(pointEntry, "|");
						droppingPointIds[i + 1] = pointTokenizer.nextToken();
						droppingPointNames[i + 1] = pointTokenizer.nextToken();
						droppingPointTimes[i + 1] = pointTokenizer.nextToken();
						droppingPointLabels[i + 1] = droppingPointTimes[i + 1]
								+ " @ " + droppingPointNames[i + 1];
						droppingLabels.add(droppingPointLabels[i + 1]);
					}
				}

				droppingAdapter = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.feedback_item, droppingLabels);
				droppingAdapter
						.setDropDownViewResource(R.layout.autocomplete_items);
				droppingSpinner.setAdapter(droppingAdapter);
				droppingSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// Same selection mapping as the return-leg dropping listener.
							public void onItemSelected(AdapterView<?> parent,
													   View arg, int position, long id) {
								selectedDroppingLabel = droppingAdapter
										.getItem(position);
								droppingPointId = droppingPointIds[position];
								droppingPointName = droppingPointNames[position];
								droppingPointTime = droppingPointTimes[position];
								if(position>0)
									seatScroll.fullScroll(View.FOCUS_DOWN);

							}

							public void onNothingSelected(AdapterView<?> parent) {

							}

						});
				// A single onward dropping point is preselected at position 1.
				if (droppingPointTokens.length == 1) {
					droppingSpinner.setSelection(1);
				}

			}else {
				// No onward dropping string: the widgets stay hidden and droppingPointId stays
				// "0".
				droppingSpinner.setVisibility(View.GONE);
				dropPointLayout.setVisibility(View.GONE);
				dropIcon.setVisibility(View.GONE);
			}
		}


		// The progress dialog cannot be cancelled by the user. Any exception raised while showing
		// it is swallowed, and loading carries on without it.
		try {
			gettingSeats = new ProgressDialog(this);
			gettingSeats.setIndeterminate(true);
			gettingSeats.setMessage(getResources().getString(R.string.Loadingseats));
			gettingSeats.setCancelable(false);
			gettingSeats.show();
		} catch (Exception e) {
		}

		// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
		// queueing on the serial default. params[0] is the SOAP method name that onPostExecute
		// dispatches on, and params[1] is the body built from userId and routeKey.
		new SeatDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {"GetSeatArrangementDetails_STax",requestBuilder.buildSeatArrangementRequest(userId,routeKey)});

		// The confirmation dialog uses the shared exit layout with its title replaced.
		discardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				discardDialog = new Dialog(SeatArrangementActivity.this);
				discardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				discardDialog.setContentView(R.layout.exitdialog);
				discardDialog.setCancelable(false);
				TextView alert_title = (TextView) discardDialog
						.findViewById(R.id.txtTitle);
				alert_title.setText(getResources().getString(R.string.discardreturntripdialog));
				Button btnYes = (Button) discardDialog.findViewById(R.id.btnPositive);
				Button btnNo = (Button) discardDialog.findViewById(R.id.btnNegative);
				// Yes sets the trip type back to 0 and opens PaymentSelectionActivity, and no
				// return-leg seats are saved.
				btnYes.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						discardDialog.cancel();
						sessionStore.setTripType(0);

						Intent intent = new Intent(getApplicationContext(),
								PaymentSelectionActivity.class);
						startActivity(intent);
						try {
							overridePendingTransition(R.anim.slide_right,
									R.anim.slide_left);
						} catch (Exception e) {
						}
					}
				});
				btnNo.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						discardDialog.cancel();
					}

				});

				// The slide style must be set on the window attributes before show() for it to
				// apply.
				discardDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				discardDialog.show();

			}
		});

		// Switching tabs only swaps visibility and flips lowerDeckSelected. Seats already chosen
		// on either deck stay in selectedSeats.
		lowerTabButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				upperTabButton
				.setBackgroundResource(android.R.color.transparent);
				lowerTabButton.setBackgroundResource(R.drawable.tab_selected);
				upperLayout.setVisibility(View.GONE);
				lowerLayout.setVisibility(View.VISIBLE);
				lowerDeckSelected=true;

			}
		});
		upperTabButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				lowerTabButton
				.setBackgroundResource(android.R.color.transparent);
				upperTabButton.setBackgroundResource(R.drawable.tab_selected);
				upperLayout.setVisibility(View.VISIBLE);
				lowerLayout.setVisibility(View.GONE);
				lowerDeckSelected=false;
			}
		});
	}

	/**
	 * Posts one SOAP request on the thread pool and handles the reply on the UI thread. requestName keeps
	 * the method name from doInBackground so onPostExecute can dispatch on it.
	 */
	public class SeatDetailsTask extends AsyncTask<String, Void, String> {
		/**
		 * Written on the worker thread in doInBackground. AsyncTask orders doInBackground before
		 * onPostExecute, so the value is visible when onPostExecute reads it.
		 */
		String requestName;

		@Override
		protected String doInBackground(String... params) {
			requestName = params[0];
			// The raw reply string is returned as is, and onPostExecute treats an empty string as
			// a connection failure.
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			// On an empty reply the progress dialog is closed and InternetErrorActivity is opened,
			// and this activity is not finished.
			if (result.equals(""))
			{
				try {
					if (gettingSeats != null && gettingSeats.isShowing()) {
						gettingSeats.dismiss();
					}
				} catch (Exception e) {
				}
				Intent intent = new Intent(SeatArrangementActivity.this,InternetErrorActivity.class);
				startActivity(intent);
				return;
			}

			if (requestName.equals("GetSeatArrangementDetails_STax")) {
				// The reply is parsed before the dialog is closed, so the seat arrays exist before
				// the deck branches below read their lengths. Each "ITSSeatDetails" element is
				// treated as one seat row.
				parseSeatLayout(result, "ITSSeatDetails");
				try {
					if (gettingSeats != null && gettingSeats.isShowing()) {
						gettingSeats.dismiss();
					}
				} catch (Exception e) {
				}
				// With no seats on either deck the error screen replaces this one. With lower
				// seats only, the upper tab is hidden. With both decks, both layouts are drawn.
				// Upper seats with no lower seats match no branch, so nothing is drawn and the
				// spinners and buttons stay hidden.
				if (seatNumbers.length <= 0 && upperSeatNumbers.length<=0) {
					Intent intent = new Intent(SeatArrangementActivity.this,InternetErrorActivity.class);
					startActivity(intent);
					finish();

				}else if(upperSeatNumbers.length<=0&&seatNumbers.length>0){
					upperTabButton.setVisibility(View.GONE);
					lowerTabButton.setVisibility(View.VISIBLE);
					renderLowerDeck();
				}else if(upperSeatNumbers.length>0&&seatNumbers.length>0){

					upperTabButton.setVisibility(View.VISIBLE);
					lowerTabButton.setVisibility(View.VISIBLE);

					renderLowerDeck();
					renderUpperDeck();

				}

			}

		}

	}

	/**
	 * Adds one button per lower-deck seat to lowerLayout, placed by margins on a grid of square
	 * cells seatsize pixels wide. Example with a 1080-pixel screen: seatsize is 154, seatboxheight
	 * is 270 and the text size is 1080/6/4-5 = 40, capped to 39. A seat at row 2, column 3 then
	 * sits at left 10+2*154 = 318 and top 10+1*154 = 164.
	 */
	public void renderLowerDeck() {

		for (int i = 0; i < seatNumbers.length; i++) {
			Button seatButton = new Button(getApplicationContext());

			assert getSystemService(Context.WINDOW_SERVICE) != null;
			assert ((WindowManager) getSystemService(Context.WINDOW_SERVICE))!=null;
			assert getSystemService(Context.WINDOW_SERVICE) != null;

			// The screen width in pixels drives every size below, so the map scales with the
			// device instead of using fixed dimensions.
			int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

			int left_margin = 10, top_margin = 10, seatboxheight = (width / 4), seatsize = width / 7;
			int seatTextSize=width/6/4-5;
			if(seatTextSize>39)
				seatTextSize=39;


			// Rows with block type 3 get no button, and their index simply has no view.
			if (seatBlockTypes[i] != 3) {
				RelativeLayout.LayoutParams seatLayout = null;
				// A positive column span gives a wide seatboxheight-by-seatsize button, and a
				// positive row span gives a tall one. Either way the top-left corner uses the same
				// cell formula as a single seat.
				if (seatColumnSpans[i] > 0) {
					seatLayout = new RelativeLayout.LayoutParams(seatboxheight,seatsize);
					seatLayout.setMargins(
							(left_margin + ((seatColumns[i] - 1) * seatsize)),
							(top_margin + ((seatRows[i] - 1) * seatsize)), 0,
							0);
				} else if (seatRowSpans[i] > 0) {
					seatLayout = new RelativeLayout.LayoutParams(seatsize,seatboxheight);
					seatLayout.setMargins(
							(left_margin + ((seatColumns[i] - 1) * seatsize)),
							(top_margin + ((seatRows[i] - 1) * seatsize)), 0,
							0);
				} else {
					seatLayout = new RelativeLayout.LayoutParams(seatsize,seatsize);
					seatLayout.setMargins(
							(left_margin + ((seatColumns[i] - 1) * seatsize)),
							(top_margin + ((seatRows[i] - 1) * seatsize)), 0,
							0);
				}
				// The id is the array index that onClick and addSeatSelection use to look the seat
				// up again.
				seatButton.setId(i);
				seatButton.setLayoutParams(seatLayout);
				seatButton.setTextColor(Color.BLACK);
				seatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,seatTextSize);
				seatButton.setText(seatNumbers[i]);
				seatButton.setPadding(0, 0, 0, 0);
				seatButton.setTypeface(null, Typeface.BOLD);
				// Lollipop and later tint the stock background with a SRC_IN colour filter. Older
				// versions wrap it with DrawableCompat, set the tint and put the unwrapped
				// drawable back.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					seatButton.getBackground().setColorFilter(emptyColor, PorterDuff.Mode.SRC_IN);
				} else {
					Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
					DrawableCompat.setTint(wrappedDrawable1, emptyColor);
					seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
				}

					// A rate of 0 marks the seat as booked: booked colour, white text, disabled.
					// The availability check below can still recolour it.
					if (seatRates[i] == 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, bookedColor);
							seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						seatButton.setEnabled(false);
						seatButton.setTextColor(Color.WHITE);
					}
					// An unavailable seat is disabled and shown in the booked colour with black
					// text when IsLadiesSeat is "N", or in the ladies colour when it is "Y".
					if (seatLadiesFlags[i].equals("N")&& seatAvailableFlags[i].equals("N"))// for
					// male
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, bookedColor);
							seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						seatButton.setEnabled(false);
						seatButton.setTextColor(Color.BLACK);
					} else if (seatLadiesFlags[i].equals("Y")&& seatAvailableFlags[i].equals("N"))// for
					// ladies
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							seatButton.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, ladiesColor);
							seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						seatButton.setEnabled(false);
					}
				// Disabled buttons still get the listener but do not deliver clicks, so only free
				// seats reach onClick.
				seatButton.setOnClickListener(this);
				lowerLayout.addView(seatButton);
			}

		}

			// After the loop the boarding controls and both action buttons are shown. Dropping
			// controls are shown only for a non-empty dropping string, and status field 11 equal
			// to "0" hides them again.
			boardingSpinner.setVisibility(View.VISIBLE);
			boardingIcon.setVisibility(View.VISIBLE);
			if( droppingPointsRaw!=null&& droppingPointsRaw.length()>0) {
				droppingSpinner.setVisibility(View.VISIBLE);
				dropPointLayout.setVisibility(View.VISIBLE);
				dropIcon.setVisibility(View.VISIBLE);
			} else {
				droppingSpinner.setVisibility(View.GONE);
				dropPointLayout.setVisibility(View.GONE);
				dropIcon.setVisibility(View.GONE);
			}
			continueButton.setVisibility(View.VISIBLE);
			viewSelectionButton.setVisibility(View.VISIBLE);
		if (sessionParams[11].equals("0")) {
			droppingSpinner.setVisibility(View.GONE);
			dropPointLayout.setVisibility(View.GONE);
			dropIcon.setVisibility(View.GONE);
		}
	}


	/**
	 * Copies the entries at index id from the current deck's parallel arrays into a new
	 * TripPackage and appends it. It relies on lowerDeckSelected matching the deck of the tapped
	 * button; on the other deck the same id refers to a different seat.
	 */
	void addSeatSelection(int id, String gender) {
		TripPackage seatDetailsPackage = new TripPackage();
		if(lowerDeckSelected) {
			seatDetailsPackage.setSeatNo(this.seatNumbers[id]);
			seatDetailsPackage.setSeatId(this.seatIds[id]);
			seatDetailsPackage.setLadiesSeat(this.seatLadiesFlags[id]);
			seatDetailsPackage.setSeatType(this.seatTypes[id]);
			seatDetailsPackage.setSeatCategory(this.seatCategories[id]);
			seatDetailsPackage.setSeatRate(this.seatRates[id]);
			seatDetailsPackage.setTotalFare(this.seatTotalFares[id]);
			seatDetailsPackage.setRow(this.seatRows[id]);
			seatDetailsPackage.setColumn(this.seatColumns[id]);
			seatDetailsPackage.setRowSpan(this.seatRowSpans[id]);
			seatDetailsPackage.setColumnSpan(this.seatColumnSpans[id]);
			seatDetailsPackage.setBlockType(this.seatBlockTypes[id]);
			seatDetailsPackage.setUpLowBerth(this.seatDeckTypes[id]);
			seatDetailsPackage.setAvailable(this.seatAvailableFlags[id]);
			seatDetailsPackage.setLowPrice(this.seatLowPriceFlags[id]);
			seatDetailsPackage.setBaseFare(this.seatBaseFares[id]);
			seatDetailsPackage.setServiceTax(this.seatServiceTaxes[id]);
		}else {

			seatDetailsPackage.setSeatNo(this.upperSeatNumbers[id]);
			seatDetailsPackage.setSeatId(this.upperSeatIds[id]);
			seatDetailsPackage.setLadiesSeat(this.upperLadiesFlags[id]);
			seatDetailsPackage.setSeatType(this.upperSeatTypes[id]);
			seatDetailsPackage.setSeatCategory(this.upperSeatCategories[id]);
			seatDetailsPackage.setSeatRate(this.upperSeatRates[id]);
			seatDetailsPackage.setTotalFare(this.upperTotalFares[id]);
			seatDetailsPackage.setRow(this.upperRows[id]);
			seatDetailsPackage.setColumn(this.upperColumns[id]);
			seatDetailsPackage.setRowSpan(this.upperRowSpans[id]);
			seatDetailsPackage.setColumnSpan(this.upperColumnSpans[id]);
			seatDetailsPackage.setBlockType(this.upperBlockTypes[id]);
			seatDetailsPackage.setUpLowBerth(this.upperDeckTypes[id]);
			seatDetailsPackage.setAvailable(this.upperAvailableFlags[id]);
			seatDetailsPackage.setBaseFare(this.upperBaseFares[id]);
			seatDetailsPackage.setLowPrice(this.upperLowPriceFlags[id]);
			seatDetailsPackage.setServiceTax(this.upperServiceTaxes[id]);
		}
		seatDetailsPackage.setGender(gender);
		// No duplicate check is made here. onClick sends an already selected button down the
		// deselect/gender path and never calls this method for it.
		selectedSeats.add(seatDetailsPackage);

	}

	/**
	 * Works in two passes over the seat rows. The first pass counts "LB" and "UB" rows to size
	 * both sets of arrays, and the second fills them through separate write cursors. Example: rows
	 * LB, UB, LB give seatCount 2 and upperCount 1, and land at lower 0, upper 0 and lower 1. Rows
	 * whose UpLowBerth is missing or is some other value go to neither deck.
	 */
	public void parseSeatLayout(String strXML, String key) {
		final NodeList rows = apiClient.parseXml(strXML).getElementsByTagName(key);
		upLowBerthTexts = new String[rows.getLength()];
		int seatCount = 0;
		int upperCount=0;
		// The bound runs one past the last row, and DOM's NodeList.item returns null there, which
		// the null check absorbs.
		for (int i = 0; i <= rows.getLength(); i++) {
			final Element row = (Element) rows.item(i);
			if (row != null) {
				try {
					// A missing tag makes item(0) null, and the resulting exception is swallowed,
					// leaving the entry null so the row is ignored.
					upLowBerthTexts[i] = row.getElementsByTagName("UpLowBerth").item(0).getTextContent();
				} catch (Exception e1) {
				}
				// equalsIgnoreCase lets "ub" and "lb" match as well.
				if(upLowBerthTexts[i]!=null&&upLowBerthTexts[i].length()>0&&upLowBerthTexts[i].equalsIgnoreCase("UB"))
					upperCount++;
				else if(upLowBerthTexts[i]!=null&&upLowBerthTexts[i].length()>0&&upLowBerthTexts[i].equalsIgnoreCase("LB"))
					seatCount++;
			}
		}

		seatIds = new int[seatCount];
		seatNumbers = new String[seatCount];
		seatLadiesFlags = new String[seatCount];
		seatTypes = new int[seatCount];
		seatCategories = new int[seatCount];
		seatRates = new int[seatCount];
		seatRows = new int[seatCount];
		seatColumns = new int[seatCount];
		seatRowSpans = new int[seatCount];
		seatColumnSpans = new int[seatCount];
		seatBlockTypes = new int[seatCount];
		seatDeckTypes = new String[seatCount];
		seatAvailableFlags = new String[seatCount];
		seatLowPriceFlags = new int[seatCount];
		seatServiceTaxes = new double[seatCount];
		seatTotalFares = new double[seatCount];
		seatBaseFares = new double[seatCount];
		seatMessages = new String[seatCount];

		upperSeatIds = new int[upperCount];
		upperSeatNumbers = new String[upperCount];
		upperLadiesFlags = new String[upperCount];
		upperSeatTypes = new int[upperCount];
		upperSeatCategories = new int[upperCount];
		upperSeatRates = new int[upperCount];
		upperRows = new int[upperCount];
		upperColumns = new int[upperCount];
		upperRowSpans = new int[upperCount];
		upperColumnSpans = new int[upperCount];
		upperBlockTypes = new int[upperCount];
		upperDeckTypes = new String[upperCount];
		upperAvailableFlags = new String[upperCount];
		upperLowPriceFlags = new int[upperCount];
		upperServiceTaxes = new double[upperCount];
		upperTotalFares = new double[upperCount];
		upperBaseFares = new double[upperCount];
		upperMessages = new String[upperCount];

		// Separate cursors are needed because lower and upper rows can be interleaved in the
		// reply.
		int lowerIndex=0;
		int upperIndex=0;
		for (int i = 0; i <= rows.getLength(); i++) {
			final Element row = (Element) rows.item(i);
			if (row != null) {
				try {
					upLowBerthTexts[i] = row.getElementsByTagName("UpLowBerth").item(0).getTextContent();
				} catch (Exception e1) {
				}
				if(upLowBerthTexts[i]!=null&&upLowBerthTexts[i].length()>0&&upLowBerthTexts[i].equalsIgnoreCase("LB")){
					try {
						// Each field has its own try, so a missing or non-numeric tag leaves that
						// slot at its default (0, 0.0 or null) and the remaining fields are still
						// read.
						seatIds[lowerIndex] = Integer.parseInt(row.getElementsByTagName("SeatID").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatNumbers[lowerIndex] = row.getElementsByTagName("SeatNo").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						seatLadiesFlags[lowerIndex] = row.getElementsByTagName("IsLadiesSeat").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						seatTypes[lowerIndex] = Integer.parseInt(row.getElementsByTagName("SeatType").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatCategories[lowerIndex] = Integer.parseInt(row.getElementsByTagName("SeatCategory").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatRates[lowerIndex] = Integer.parseInt(row.getElementsByTagName("SeatRate").item(0).getTextContent());
					} catch (Exception e) {
					}

					try {
						seatRows[lowerIndex] = Integer.parseInt(row.getElementsByTagName("Row").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatColumns[lowerIndex] = Integer.parseInt(row.getElementsByTagName("Column").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatRowSpans[lowerIndex] = Integer.parseInt(row.getElementsByTagName("RowSpan").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatColumnSpans[lowerIndex] = Integer.parseInt(row.getElementsByTagName("ColumnSpan").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatBlockTypes[lowerIndex] = Integer.parseInt(row.getElementsByTagName("BlockType").item(0).getTextContent());
					} catch (Exception e) {
					}


					try {
						seatDeckTypes[lowerIndex] = row.getElementsByTagName("UpLowBerth").item(0).getTextContent();
					} catch (Exception e) {
					}

					try {
						seatAvailableFlags[lowerIndex] = row.getElementsByTagName("Available").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						seatLowPriceFlags[lowerIndex] = Integer.parseInt(row.getElementsByTagName("IsLowPrice").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatServiceTaxes[lowerIndex] = Double.parseDouble(row.getElementsByTagName("ServiceTax").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatTotalFares[lowerIndex] = Double.parseDouble(row.getElementsByTagName("TotalFare").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatBaseFares[lowerIndex] = Double.parseDouble(row.getElementsByTagName("BaseFare").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						seatMessages[lowerIndex] = row.getElementsByTagName("StrMsg").item(0).getTextContent();
					} catch (Exception e) {
					}

					lowerIndex++;
				}else if(upLowBerthTexts[i]!=null&&upLowBerthTexts[i].length()>0&&upLowBerthTexts[i].equalsIgnoreCase("UB")){

					// Upper rows are parsed field by field in the same way, into the upper* arrays
					// at upperIndex.
					try {
						upperSeatIds[upperIndex] = Integer.parseInt(row.getElementsByTagName("SeatID").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperSeatNumbers[upperIndex] = row.getElementsByTagName("SeatNo").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						upperLadiesFlags[upperIndex] = row.getElementsByTagName("IsLadiesSeat").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						upperSeatTypes[upperIndex] = Integer.parseInt(row.getElementsByTagName("SeatType").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperSeatCategories[upperIndex] = Integer.parseInt(row.getElementsByTagName("SeatCategory").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperSeatRates[upperIndex] = Integer.parseInt(row.getElementsByTagName("SeatRate").item(0).getTextContent());
					} catch (Exception e) {
					}

					try {
						upperRows[upperIndex] = Integer.parseInt(row.getElementsByTagName("Row").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperColumns[upperIndex] = Integer.parseInt(row.getElementsByTagName("Column").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperRowSpans[upperIndex] = Integer.parseInt(row.getElementsByTagName("RowSpan").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperColumnSpans[upperIndex] = Integer.parseInt(row.getElementsByTagName("ColumnSpan").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperBlockTypes[upperIndex] = Integer.parseInt(row.getElementsByTagName("BlockType").item(0).getTextContent());
					} catch (Exception e) {
					}


					try {
						upperDeckTypes[upperIndex] = row.getElementsByTagName("UpLowBerth").item(0).getTextContent();
					} catch (Exception e) {
					}

					try {
						upperAvailableFlags[upperIndex] = row.getElementsByTagName("Available").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						upperLowPriceFlags[upperIndex] = Integer.parseInt(row.getElementsByTagName("IsLowPrice").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperServiceTaxes[upperIndex] = Double.parseDouble(row.getElementsByTagName("ServiceTax").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperTotalFares[upperIndex] = Double.parseDouble(row.getElementsByTagName("TotalFare").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperBaseFares[upperIndex] = Double.parseDouble(row.getElementsByTagName("BaseFare").item(0).getTextContent());
					} catch (Exception e) {
					}
					try {
						upperMessages[upperIndex] = row.getElementsByTagName("StrMsg").item(0).getTextContent();
					} catch (Exception e) {
					}

					upperIndex++;
				}
			}
		}
	}

	/**
	 * Adds one button per upper-deck seat to upperLayout with the same sizing and colouring as
	 * renderLowerDeck, but the text size is not capped at 39. For spanned seats the column is
	 * shifted left by 4 cells when it is above 4 and by 1 cell otherwise; single-cell seats always
	 * shift by 1.
	 */
	public void renderUpperDeck() {

		for (int i = 0; i < upperSeatNumbers.length; i++) {
			Button seatButton = new Button(getApplicationContext());

			assert getSystemService(Context.WINDOW_SERVICE) != null;
			assert ((WindowManager) getSystemService(Context.WINDOW_SERVICE))!=null;
			assert getSystemService(Context.WINDOW_SERVICE) != null;

			int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

			int left_margin = 10, top_margin = 10, seatboxheight = (width / 4), seatsize = width / 7;
			int seatTextSize=width/6/4-5;

				if (upperBlockTypes[i] != 3) {
					RelativeLayout.LayoutParams seatLayout = null;
					if (upperColumnSpans[i] > 0) {
						seatLayout = new RelativeLayout.LayoutParams(seatboxheight,seatsize);
						// Example with seatsize 154: a wide seat in column 6 gets left
						// 10+(6-4)*154 = 318, and one in column 2 gets left 10+(2-1)*154 = 164.
						seatLayout.setMargins((left_margin + ((upperColumns[i] > 4 ? (upperColumns[i] - 4) : (upperColumns[i] - 1)) * seatsize)),(top_margin + ((upperRows[i] - 1) * seatsize)), 0, 0);
					} else if (upperRowSpans[i] > 0) {
						seatLayout = new RelativeLayout.LayoutParams(seatsize,seatboxheight);
						seatLayout.setMargins((left_margin + ((upperColumns[i] > 4 ? (upperColumns[i] - 4) : (upperColumns[i] - 1)) * seatsize)),(top_margin + ((upperRows[i] - 1) * seatsize)), 0, 0);
					} else {
						seatLayout = new RelativeLayout.LayoutParams(seatsize,seatsize);
						seatLayout.setMargins(
								(left_margin + ((upperColumns[i] - 1) * seatsize)),
								(top_margin + ((upperRows[i] - 1) * seatsize)), 0,
								0);
					}

					seatButton.setId(i);
					seatButton.setLayoutParams(seatLayout);
					seatButton.setTextColor(Color.BLACK);
					seatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,seatTextSize);
					seatButton.setText(upperSeatNumbers[i]);
					seatButton.setPadding(0, 0, 0, 0);
					seatButton.setTypeface(null, Typeface.BOLD);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						seatButton.getBackground().setColorFilter(emptyColor, PorterDuff.Mode.SRC_IN);
					} else {
						Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
						DrawableCompat.setTint(wrappedDrawable1, emptyColor);
						seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
					}
					// The booked and ladies rules are the same as on the lower deck: a zero rate
					// or an "N" availability flag disables the button.
					if (upperSeatRates[i] == 0 ) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, bookedColor);
							seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						seatButton.setEnabled(false);
						seatButton.setTextColor(Color.WHITE);
					}
					if (upperLadiesFlags[i].equals("N")&& upperAvailableFlags[i].equals("N"))// for
					// male
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, bookedColor);
							seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						seatButton.setEnabled(false);
						seatButton.setTextColor(Color.BLACK);
					} else if (upperLadiesFlags[i].equals("Y")&& upperAvailableFlags[i].equals("N")){

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							seatButton.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(seatButton.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, ladiesColor);
							seatButton.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						seatButton.setEnabled(false);
					}
					seatButton.setOnClickListener(this);
					upperLayout.addView(seatButton);
				}

		}

			// This shows the boarding controls and Continue but not the view-selection button,
			// which renderLowerDeck or a seat pick shows. The dropping rules match
			// renderLowerDeck.
			boardingSpinner.setVisibility(View.VISIBLE);
			boardingIcon.setVisibility(View.VISIBLE);
		if( droppingPointsRaw!=null&& droppingPointsRaw.length()>0) {
			droppingSpinner.setVisibility(View.VISIBLE);
			dropPointLayout.setVisibility(View.VISIBLE);
			dropIcon.setVisibility(View.VISIBLE);
		} else {
			droppingSpinner.setVisibility(View.GONE);
			dropPointLayout.setVisibility(View.GONE);
			dropIcon.setVisibility(View.GONE);
		}
			continueButton.setVisibility(View.VISIBLE);
		if (sessionParams[11].equals("0")) {
			droppingSpinner.setVisibility(View.GONE);
			dropPointLayout.setVisibility(View.GONE);
			dropIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Back closes the screen with the same slide animation used when moving forward.
	 */
	@Override
	public void onBackPressed() {
		finish();
		try {
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}
	}

	/**
	 * Routes clicks by view id: the menu button finishes, view-selection shows a summary, any
	 * other non-Continue id is handled as a seat, and Continue validates and saves.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(final View v) {
		if ((v.getId() == R.id.ib_menuButton)) {
			finish();
		}else if ((v.getId() == R.id.btn_ViewSeatSelection)) {
			// The summary adds getFare over every selected seat. Mode 1 lists "seat - berth -
			// fare" and mode 0 inserts the gender, for example "A1 - LB - Male - fare".
			int seatCount = selectedSeats.size();
			StringBuilder seatsBuilder = new StringBuilder();
			double totalFare = 0;
			for (int i = 0; i < seatCount; i++) {

				TripPackage seatDetailsObj = selectedSeats
						.get(i);
				totalFare = totalFare + seatDetailsObj.getFare();
				if (seatSelectMode == 1) {
					if (i > 0)
						seatsBuilder.append("\n");
					seatsBuilder.append(seatDetailsObj.getSeatNo()).append(" - ").append(seatDetailsObj.getUpLowBerth());
				} else {
					if (i > 0)
						seatsBuilder.append("\n");
					seatsBuilder.append(seatDetailsObj.getSeatNo()).append(" - ").append(seatDetailsObj.getUpLowBerth()).append(" - ")
							.append(seatDetailsObj.getGender());
				}
				seatsBuilder.append(" - ").append(seatDetailsObj.getFare());
			}
			// The message joins the journey date and day, the seat lines, the total and the chosen
			// boarding point name.
			StringBuilder alertTextBuilder = new StringBuilder("Journey Date : " + journeyDate + "\n\n" +"Journey Day : " + journeyDay + "\n\n" + "Seat Details :\n"+ seatsBuilder+"\n\n"+"Total Fare : " + totalFare+"\n\n"+ "Boarding Point : " +selectedBoardingName);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SeatArrangementActivity.this);
			// set title
			alertDialogBuilder.setTitle(R.string.YourSeatSelection);
			alertDialogBuilder.setMessage( alertTextBuilder.toString());
			alertDialogBuilder.setCancelable(false).setPositiveButton("OK",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			alertDialog.show();
			return;
		}else if ((v.getId() != R.id.btn_Continue)) {
			try {
				// isSelected is the only record of whether a button is already in selectedSeats.
				// Mode 1 deselects at once, while mode 0 opens a dialog to change the gender or
				// deselect.
				if (v.isSelected()) {
					if (seatSelectMode == 1) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							v.getBackground().setColorFilter(emptyColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, emptyColor);
							v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						v.setSelected(false);
						// Entries are matched by seat number on the current deck and removed while
						// the loop is running.
						for (int i = 0; i < selectedSeats.size(); i++) {
							TripPackage seatObj = selectedSeats.get(i);
							if(lowerDeckSelected){
								if (seatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
									selectedSeats.remove(i);
								} }else {
								if (upperSeatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
									selectedSeats.remove(i);
								}
							}
						}
						return;
					}else {

						AlertDialog.Builder alert = new AlertDialog.Builder(SeatArrangementActivity.this);
						alert.setTitle(R.string.SeatSelection);

						// The "Total Fare" line shows the integer SeatRate, while the base fare
						// and GST come from the double arrays.
						if(lowerDeckSelected)
							alert.setMessage(getResources().getString(R.string.DeselectorChangeGenderForSeatNo)+ seatNumbers[v.getId()] + "\t" + seatDeckTypes[v.getId()] + "\nSeat Rate :\n"+"\t Base Fare: "+seatBaseFares[v.getId()]+"\n\t GST: "+ seatServiceTaxes[v.getId()]+"\n\t Total Fare: "+ seatRates[v.getId()]);
						else
							alert.setMessage(getResources().getString(R.string.DeselectorChangeGenderForSeatNo) + upperSeatNumbers[v.getId()] + "\t" + upperDeckTypes[v.getId()] + "\nSeat Rate :\n"+"\t Base Fare: "+ upperBaseFares[v.getId()]+"\n\t GST: "+ upperServiceTaxes[v.getId()]+"\n\t Total Fare: "+ upperSeatRates[v.getId()]);

						// Male or Female only relabels the existing entries with that seat number
						// and repaints the button as selected; no new entry is added.
						alert.setPositiveButton("Male", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								for (int i = 0; i < selectedSeats.size(); i++) {
									TripPackage seatObj = selectedSeats.get(i);
									if(lowerDeckSelected){
										if (seatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
											selectedSeats.get(i).setGender("Male");
										} }else {
										if (upperSeatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
											selectedSeats.get(i).setGender("Male");
										}
									}
								}


								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
								} else {
									Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
									DrawableCompat.setTint(wrappedDrawable1, selectedColor);
									v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
								}
								v.setSelected(true);
								seatScroll.fullScroll(View.FOCUS_DOWN);
							}
						});
						alert.setNeutralButton("Female", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								for (int i = 0; i < selectedSeats.size(); i++) {
									TripPackage seatObj = selectedSeats.get(i);
									if(lowerDeckSelected){
										if (seatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
											selectedSeats.get(i).setGender("Female");
										}
									}else {
										if (upperSeatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
											selectedSeats.get(i).setGender("Female");
										}
									}
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
								} else {
									Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
									DrawableCompat.setTint(wrappedDrawable1, selectedColor);
									v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
								}
								v.setSelected(true);
								seatScroll.fullScroll(View.FOCUS_DOWN);
							}
						});
						// Deselect removes the matching entries and returns the button to the
						// empty colour and unselected state.
						alert.setNegativeButton("Deselect",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								for (int i = 0; i < selectedSeats.size(); i++) {
									TripPackage seatObj = selectedSeats.get(i);
									if(lowerDeckSelected){
										if (seatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
											selectedSeats.remove(i);
										}
									}else {
										if (upperSeatNumbers[v.getId()].equals(seatObj.getSeatNo())) {
											selectedSeats.remove(i);
										}
									}
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									v.getBackground().setColorFilter(emptyColor, PorterDuff.Mode.SRC_IN);
								} else {
									Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
									DrawableCompat.setTint(wrappedDrawable1, emptyColor);
									v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
								}
								v.setSelected(false);
							}
						});
						alert.show();
					}
				} else {


				// The check runs before adding, so ten seats can be held. The eleventh tap shows
				// this alert and adds nothing.
				if (selectedSeats.size() > 9) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SeatArrangementActivity.this);
					alert.setMessage(R.string.YoucannotselectmorethanTenSeats).setTitle("Alert!!..")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert11 = alert.create();


					alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					alert11.show();
				} else {
					// Mode 1 adds the seat at once with an empty gender and marks the button as
					// selected.
					if (seatSelectMode == 1) {
						addSeatSelection(v.getId(), "");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
						} else {
							Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
							DrawableCompat.setTint(wrappedDrawable1, selectedColor);
							v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
						}
						v.setSelected(true);
					} else {
						// In mode 0 the seat is added only when Male or Female is tapped. Cancel
						// adds nothing and the button stays unselected, so the next tap asks
						// again.
						AlertDialog.Builder alert = new AlertDialog.Builder(
								SeatArrangementActivity.this);
						alert.setTitle(getResources().getString(R.string.SeatSelection));

					if(lowerDeckSelected)
						alert.setMessage("Set Gender For Seat No: " + seatNumbers[v.getId()] + "\t" + seatDeckTypes[v.getId()] + "\nSeat Rate :\n"+"\t Base Fare: "+seatBaseFares[v.getId()]+"\n\t GST: "+ seatServiceTaxes[v.getId()]+"\n\t Total Fare: "+ seatRates[v.getId()]);
					else
						alert.setMessage("Set Gender For Seat No: " + upperSeatNumbers[v.getId()] + "\t" + upperDeckTypes[v.getId()] + "\nSeat Rate :\n"+"\t Base Fare: "+ upperBaseFares[v.getId()]+"\n\t GST: "+ upperServiceTaxes[v.getId()]+"\n\t Total Fare: "+ upperSeatRates[v.getId()]);

						alert.setPositiveButton("Male", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								addSeatSelection(v.getId(), "Male");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
								} else {
									Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
									DrawableCompat.setTint(wrappedDrawable1, selectedColor);
									v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
								}
								v.setSelected(true);
								seatScroll.fullScroll(View.FOCUS_DOWN);
							}
						});
						alert.setNeutralButton("Female", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								addSeatSelection(v.getId(), "Female");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
								} else {
									Drawable wrappedDrawable1 = DrawableCompat.wrap(v.getBackground());
									DrawableCompat.setTint(wrappedDrawable1, selectedColor);
									v.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable1));
								}
								v.setSelected(true);
								seatScroll.fullScroll(View.FOCUS_DOWN);
							}
						});
						alert.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								});
						alert.show();
					}
						// show() does not block, so the view-selection button appears as soon as a
						// dialog opens, before any choice is made.
						viewSelectionButton.setVisibility(View.VISIBLE);
				}
			}
			} catch (Exception ex) {
			}
			// Seat clicks return here and skip the slide animation at the end of the method.
			return;
		} else {
			// Every accumulator is reset first, so repeated Continue taps rebuild the totals
			// instead of adding to the previous ones.
			selectedSeatCount = selectedSeats.size();
			seatNameList = "";
			totalFare = 0.0;
			totalTax = 0.0;
			totalBaseFare = 0.0;
			passengerGenderList = "";
			category0Count = 0;
			category1Count = 0;
			category2Count = 0;
			category0Fare = 0.0;
			category1Fare = 0.0;
			category2Fare = 0.0;
			seatFareList = "";
			seatTaxList = "";
			seatBaseFareList = "";
			genderList = "";
			seatIdList = "";
			seatSummary = "";
			seatDetailSummary = "";

			// The checks run in order: at least one seat, then a boarding point, then a dropping
			// point. Each failure shows a message and stops.
			if (selectedSeats.size() == 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SeatArrangementActivity.this);
				alert.setMessage(R.string.Pleaseselectatleastseat)
						.setTitle(getResources().getString(R.string.alert))
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = alert.create();


				alert11.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				alert11.show();
				return;
			} else if (selectedBoardingId.equals("")) {
				DialogHelper.showMessage(SeatArrangementActivity.this,  getResources().getString(R.string.SelectBoardingPoint));
				return;
			} else if (droppingPointId.equals("")) {
				DialogHelper.showMessage(SeatArrangementActivity.this,getResources().getString(R.string.selectdroppingoint));
				return;
			} else {
				// Example with two seats, A1 Male at fare f1 in category 0 and B2 Female at f2 in
				// category 1, and busType b. seatNameList becomes "A1,B2", passengerGenderList
				// "A1,M|B2,F", genderList "M,F", seatSummary "A1,M,f1,b,0*B2,F,f2,b,1", and
				// seatDetailSummary joins "seat,gender,base,tax,fare" groups with '#'.
				for (int i = 0; i < selectedSeatCount; i++) {

					TripPackage seatObj = selectedSeats.get(i);

					if (seatNameList.length() > 0) {

						seatNameList = seatNameList+ ","+ seatObj.getSeatNo();
						seatIdList = seatIdList	+ ","+ seatObj.getSeatCategory();
						// A gender other than "Male", including the empty gender stored in mode 1,
						// is written as "F".
						passengerGenderList = passengerGenderList+ "|"+ seatObj.getSeatNo()+ ","+ (seatObj.getGender().equals("Male")? "M" : "F");
						seatFareList = seatFareList	+ ","+ seatObj.getFare();
						seatTaxList = seatTaxList+ ","+ seatObj.getServiceTax();
						seatBaseFareList = seatBaseFareList+ ","+ seatObj.getBaseFare();
						genderList = genderList	+ ","+ (seatObj.getGender().equals("Male") ? "M"	: "F");
						seatSummary = seatSummary + "*"	+ seatObj.getSeatNo() + ","
								+ (seatObj.getGender().equals("Male") ? "M" : "F")
								+ "," + seatObj.getFare() + "," + busType + ","	+ seatObj.getSeatCategory();
						seatDetailSummary = seatDetailSummary + "#"	+ seatObj.getSeatNo() + ","
								+ (seatObj.getGender().equals("Male") ? "M" : "F") + "," +seatObj.getBaseFare() + ","
								+ seatObj.getServiceTax() + "," + seatObj.getFare();
					} else {
						seatNameList = seatNameList + seatObj.getSeatNo();
						// Unlike the other lists, seatIdList, seatTaxList and seatBaseFareList
						// append a leading comma for the first seat too. Two seats give ",c1,c2"
						// and not "c1,c2".
						seatIdList = seatIdList	+ ","+ seatObj.getSeatCategory();
						passengerGenderList = seatObj.getSeatNo()+ ","+ (seatObj.getGender().equals("Male") ? "M": "F");
						seatFareList = seatFareList + seatObj.getFare();
						seatTaxList = seatTaxList+ ","+ seatObj.getServiceTax();
						seatBaseFareList = seatBaseFareList+ ","+ seatObj.getBaseFare();
						genderList = genderList	+ (seatObj.getGender().equals("Male") ? "M"	: "F");
						seatSummary = seatObj.getSeatNo()+ ","+ (seatObj.getGender().equals("Male") ? "M": "F")+ ","
								+ seatObj.getFare()+ ","+ busType+","+ seatObj.getSeatCategory();
						seatDetailSummary = seatObj.getSeatNo()+ ","+ (seatObj.getGender().equals("Male") ? "M": "F")+ ","+ seatObj.getBaseFare()+ "," +seatObj.getServiceTax()+","+ seatObj.getFare();


					}
					// Only categories 0, 1 and 2 are counted separately, but every seat adds to
					// the three overall totals.
					if (seatObj.getSeatCategory() == 0) {
						category0Count++;
						category0Fare = category0Fare + seatObj.getFare();
					} else if (seatObj.getSeatCategory() == 1) {
						category1Count++;
						category1Fare = category1Fare + seatObj.getFare();
					} else if (seatObj.getSeatCategory() == 2) {
						category2Count++;
						category2Fare = category2Fare + seatObj.getFare();
					}
					totalFare = totalFare + seatObj.getFare();
					totalTax = totalTax + seatObj.getServiceTax();
					totalBaseFare = totalBaseFare + seatObj.getBaseFare();
				}

				// Trip type 1 saves the onward leg, switches the session to type 2 and opens
				// AvailableRoutesActivity for the return bus. Type 2 saves the return leg and goes
				// to payment, and any other type saves the onward leg and goes to payment. Both
				// point ids go through Integer.parseInt, so they must be numeric; the default
				// dropping id "0" parses to 0.
				if (sessionStore.getTripType() == 1) {
					// continue with the return leg of the trip
					sessionStore.setTripType(2);
					onwardBookingDb.saveTripDetails(selectedSeatCount,seatNameList, String.valueOf(totalFare), String.valueOf(totalTax),String.valueOf(totalBaseFare), selectedBoardingLabel, selectedDroppingLabel,
							Integer.parseInt(selectedBoardingId),selectedBoardingName, selectedBoardingTime,Integer.parseInt(droppingPointId), droppingPointName, droppingPointTime,
							passengerGenderList,category0Count,category1Count, category2Count, String.valueOf(category0Fare), String.valueOf(category1Fare), String.valueOf(category2Fare),
							String.valueOf(seatFareList),genderList,seatTaxList,seatBaseFareList,seatSummary,
							seatDetailSummary);
					Intent intent = new Intent(getApplicationContext(), AvailableRoutesActivity.class);
					startActivity(intent);
				} else if (sessionStore.getTripType() == 2) {
					// The return save takes the same argument list as the onward save, but writes
					// it to ReturnBookingPreferences.
					returnBookingDb.saveReturnTripDetails(selectedSeatCount,seatNameList, String.valueOf(totalFare), String.valueOf(totalTax),String.valueOf(totalBaseFare), selectedBoardingLabel, selectedDroppingLabel,
							Integer.parseInt(selectedBoardingId),selectedBoardingName, selectedBoardingTime,Integer.parseInt(droppingPointId), droppingPointName, droppingPointTime,
							passengerGenderList,category0Count,category1Count, category2Count, String.valueOf(category0Fare), String.valueOf(category1Fare), String.valueOf(category2Fare),
							String.valueOf(seatFareList),genderList,seatTaxList,seatBaseFareList,seatSummary,
							seatDetailSummary);
					// couponCode is passed as an extra under "COUPONCODE"; no line of this class
					// assigns it.
					Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivity.class);
					intent.putExtra("COUPONCODE",couponCode);
					startActivity(intent);
				} else {
					onwardBookingDb.saveTripDetails(selectedSeatCount,seatNameList, String.valueOf(totalFare), String.valueOf(totalTax),String.valueOf(totalBaseFare), selectedBoardingLabel, selectedDroppingLabel,
							Integer.parseInt(selectedBoardingId),selectedBoardingName, selectedBoardingTime,Integer.parseInt(droppingPointId), droppingPointName, droppingPointTime,
							passengerGenderList,category0Count,category1Count, category2Count, String.valueOf(category0Fare), String.valueOf(category1Fare), String.valueOf(category2Fare),
							String.valueOf(seatFareList),genderList,seatTaxList,seatBaseFareList,seatSummary,
							seatDetailSummary);
					Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivity.class);
					intent.putExtra("COUPONCODE",couponCode);
					startActivity(intent);
				}
			}
		}

		// Reached after the menu button and after Continue, so both leave with the slide
		// animation. Failures while setting it are ignored.
		try {
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}
	}

	/**
	 * Declared here and assigned in onCreate before their click listeners are set. Both are hidden
	 * until a deck has been rendered.
	 */
	ImageView boardingIcon,dropIcon;


}
