/*
 * Lists a user's bookings from parallel arrays indexed by row, showing PNR, date, sub-route and
 * time for each. Rows with a positive PNR and status 2 or 3 reveal two buttons: one opens a
 * tracking screen with the row's data, the other toggles a journey detail text. The first reveal
 * of an empty detail starts PassengerDetailTask, which posts a SOAP request off the main thread.
 * Its onPostExecute then calls parseDetails, which writes journeyDetail, status and message into
 * adapter fields shared by all tasks, and reads them back at once. The context must be an
 * Activity, since it is cast to one.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.api.ApiClient;
import com.galnofen.chiragtravelsco.api.SoapRequests;
import com.galnofen.chiragtravelsco.booking.SessionStore;
import com.galnofen.chiragtravelsco.util.DialogHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each getView inflates a fresh row without reusing convertView, which is the lint warning this
 * suppresses.
 */
@SuppressLint("ViewHolder")
public class MyBookingAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] custNames;
    private int[] orderNos;
    private int[] pnrNos;
    private String[] journeyDates;
    private String[] journeyTimes;
    private String[] subRoutes;
    private String[] seatLists;
    private int[] statuses;
    private String[] pickupNames;

    /**
     * Supplies the user id sent with each journey detail request.
     */
    SessionStore session;

    /**
     * Result fields written by parseDetails and read right after by onPostExecute; every task
     * shares them.
     */
    String journeyDetail;
    int status;
    String message;
    /**
     * One progress dialog is shared by all detail requests; it is shown in onPreExecute and
     * dismissed when a reply arrives.
     */
    ProgressDialog progressDialog;

    ApiClient apiClient = new ApiClient();

    SoapRequests requestBuilder = new SoapRequests();

	public MyBookingAdapter(Context context, String[] cname, int[] ordNo,
							int[] pnrNo, String[] journeyDate, String[] journeyTime,
							String[] subRoute, String[] seatList, int[] statuses,
							String[] pname) {
		super(context, R.layout.list_mybooking_detail_new, cname);
		this.context = context;
		this.custNames = cname;
		this.orderNos = ordNo;
		this.pnrNos = pnrNo;
		this.journeyDates = journeyDate;
		this.journeyTimes = journeyTime;
		this.subRoutes = subRoute;
		this.seatLists = seatList;
		this.statuses = statuses;
		this.pickupNames = pname;
		// The context is cast to Activity here, so a non-Activity context fails with
		// ClassCastException.
		session = new SessionStore((Activity) context);
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        } catch (Exception e) {
        }
	}

	public void trackBus(int position) {
		// Track Bus Code
		Intent i = new Intent(context, TrackMyBusActivity.class);
		// The extras carry the row's booking fields under fixed keys. The status key is spelled
		// 'stauts', and the receiving screen must read it under that spelling.
		i.putExtra("custName", custNames[position]);
		i.putExtra("orderNo", orderNos[position]);
		i.putExtra("pnrNo", pnrNos[position]);
		i.putExtra("journeyDate", journeyDates[position]);
		i.putExtra("journeyTime", journeyTimes[position]);
		i.putExtra("subRoute", subRoutes[position]);
		i.putExtra("seatList", seatLists[position]);
		i.putExtra("stauts", statuses[position]);
		i.putExtra("pickupName", pickupNames[position]);
		context.startActivity(i);
        // Applies the slide transition, and any exception from it is ignored so the tracking
        // screen still opens.
        try {
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_right, R.anim.slide_left);
        } catch (Exception ignored) {
        }

	}

	/**
	 * Stores journey detail, STATUS and Message from the matching elements into fields that
	 * onPostExecute reads. A reply without them, or with a non-numeric STATUS, counts as status 0
	 * with a general error message, so no earlier row's detail is left in the fields.
	 */
	public void parseDetails(String result, String actionName) {
		journeyDetail = null;
		status = 0;
		message = context.getString(R.string.error_occured_try_again);
		// Takes the elements named actionName, such as PassengerJourneyDetail, and when several
		// match, the last one processed overwrites the fields.
		NodeList nl = apiClient.parseXml(result).getElementsByTagName(actionName);
		if (nl.getLength() > 0) {
			for (int i = 0; i <= nl.getLength(); i++) {
				Element e1 = (Element) nl.item(i);
				if (e1 != null) {
					try {
						journeyDetail = e1
								.getElementsByTagName(
										"PassengerJourneyDetailString").item(0)
								.getTextContent();
						status = Integer.parseInt(e1
								.getElementsByTagName("STATUS").item(0)
								.getTextContent());
						message = e1.getElementsByTagName("Message").item(0)
								.getTextContent();
					} catch (Exception ignored) {
					}

				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assert inflater != null;
		final View rowView = inflater.inflate(
				R.layout.list_mybooking_detail_new, parent, false);

        TextView tvPNRNo = (TextView) rowView.findViewById(R.id.tvPNRNO);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		TextView tvSubRoute = (TextView) rowView.findViewById(R.id.tvSubRoute);
		TextView tvTime = (TextView) rowView.findViewById(R.id.tvTime);

		LinearLayout llMoreDetail = (LinearLayout) rowView
				.findViewById(R.id.llMoreDetail);
		LinearLayout llButtonContainer = (LinearLayout) rowView
				.findViewById(R.id.llButtonContainer);
		// The buttons and the detail area stay hidden unless the booking has a PNR above zero and
		// status 2 or 3, so PNR 0 with status 2 stays hidden.
		int Display = View.GONE;
		if (pnrNos[position] > 0 && (statuses[position] == 2 || statuses[position] == 3)) {
			Display = View.VISIBLE;
		}
		llButtonContainer.setVisibility(Display);
		llMoreDetail.setVisibility(Display);
		final Button btnMoreDetail = (Button) rowView
				.findViewById(R.id.btnMoreDetail);
		final Button btnTrackMyBus = (Button) rowView
				.findViewById(R.id.btnTrackBuses);

		final TextView tvJourneyDetail = (TextView) rowView
				.findViewById(R.id.tvMoreDetail);

		btnTrackMyBus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				trackBus(position);
			}
		});

		btnMoreDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The detail view toggles between shown and hidden, and the button label follows
				// it.
				if (tvJourneyDetail.getVisibility() == View.GONE) {
					tvJourneyDetail.setVisibility(View.VISIBLE);
					btnMoreDetail.setText("Hide Detail");
					// A request goes out only while the text is empty, so a loaded detail is
					// reused on later reveals. An empty or failed reply leaves the text empty, so
					// the next reveal asks again.
					if (tvJourneyDetail.getText().toString().equals("")) {
						// Runs on the thread pool, so requests from several rows can overlap while
						// sharing the result fields and the progress dialog.
						new PassengerDetailTask(
								"GetPassengerJourneyDetail", tvJourneyDetail)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										"GetPassengerJourneyDetail",
										requestBuilder
												.buildPassengerJourneyRequest(
														session.getUserId(),
														orderNos[position],
														pnrNos[position]));
					}

				} else {
					tvJourneyDetail.setVisibility(View.GONE);
					btnMoreDetail.setText("More Detail");
				}

			}
		});

		tvPNRNo.setText("PNR No: " + pnrNos[position]);
		tvDate.setText("Journey Date: " + journeyDates[position]);
		tvSubRoute.setText("Sub Route: " + subRoutes[position]);
		tvTime.setText("Time: " + journeyTimes[position]);

		return rowView;
	}

	public class PassengerDetailTask extends
			AsyncTask<String, Void, String> {

		String action;
		TextView detailView;

		public PassengerDetailTask(String action, TextView view) {
			super();
			this.action = action;
			this.detailView = view;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the SOAP action and params[1] the request body, and the action also
			// replaces the one given to the constructor.
			action = params[0];
			return apiClient.postSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply is treated as a connection failure: the error screen opens and the
			// calling activity is finished.
			if (result.equals("")) {

				if (null != progressDialog && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception ignored) {
					}
				}
				Intent i = new Intent(context, InternetErrorActivity.class);
				i.putExtra("caller", "MyBooking Adapter");
				context.startActivity(i);
				((Activity) context).finish();
			} else {
				if (action.equals("GetPassengerJourneyDetail")) {
					if (null != progressDialog && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception ignored) {
						}
					}
					parseDetails(result, "PassengerJourneyDetail");
					// Status 0, which parseDetails also sets for a malformed reply, shows the
					// message in a dialog. Any other status fills the row's text view, provided
					// the detail is not empty.
					if (status == 0) {
						DialogHelper.showMessage(context, message);
					} else {
						if (null != journeyDetail
								&& journeyDetail.length() > 0) {
							detailView.setText(journeyDetail);

						}
					}

				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the shared progress dialog before the request starts on its worker thread.
			progressDialog.show();
		}
	}
}
