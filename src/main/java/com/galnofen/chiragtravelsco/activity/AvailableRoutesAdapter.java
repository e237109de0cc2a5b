/*
 * Binds one list row per bus route from parallel arrays that share the row index, so every array
 * must hold at least as many entries as the route names, which set the adapter's count. getView
 * builds each row's class label, fare lines, vacancy text and star marker from those arrays, and
 * wires an amenities button. Tapping that button splits the row's amenity string into entries and
 * fills a dialog with one name and detail pair per entry. The dialog's working state lives in
 * fields that are rewritten on every tap.
 */
package com.galnofen.chiragtravelsco.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;

import java.util.StringTokenizer;

/**
 * A new row is inflated on every call and convertView is never reused, which is the lint warning
 * this suppresses.
 */
@SuppressLint("ViewHolder")
public class AvailableRoutesAdapter extends ArrayAdapter<String> {

	private Context context;
	private String[] routeNames;
	private String[] routeIds;
	private String[] departures;
	/**
	 * Each fare array holds a price per class, and a value above zero means the class is offered
	 * on that route.
	 */
	private double[] non_ac_slumber;
	private int[] star;
	private double[] ac_slumber;
	private double[] ac_sleeper;
	private double[] non_ac_sleeper;
	private int[] vacancy;
	/**
	 * An ac_flag of 0 labels the route A/C, and any other value labels it Non A/C.
	 */
	private int[] ac_flag;
	private String[] arrivals;
	private String[] bustype;
	/**
	 * One amenity string per route; an empty string hides the amenities button for that row.
	 */
	private String[] aminities;
	private Button ok_btn;
	private double[] non_ac_seat;
	private double[] ac_seat;
	/**
	 * This field and the ones after it, up to all_details, are scratch state for the amenities
	 * dialog, overwritten by each tap.
	 */
	private String[] amenity_details = null;
	private String amenity_strg = "";
	private String[] code;
	private String[] name1;
	private String[] detail1;
	private StringTokenizer stk;
	private TextView tv_name;
	private TextView tv_details;
	private String[] str_details = null;
	private String all_name = "";
	private String all_details = "";

	public AvailableRoutesAdapter(Context context, String[] routename,
			String[] routeid, String[] departuretime, double[] ac_seat,
			double[] ac_slumber, double[] ac_sleeper, double[] non_ac_seat,
			double[] non_ac_slumber, double[] non_ac_sleeper,
			int[] vacancy, int[] ac_flag, String[] arrivals, String[] bustype, int[] star, String[] aminities) {
		// The route names become the adapter's items, so getCount is their length.
		super(context, R.layout.list_availableroutes_items, routename);

		this.context = context;
		this.routeNames = routename;
		this.routeIds = routeid;
		this.departures = departuretime;
		this.non_ac_seat = non_ac_seat;
		this.non_ac_sleeper = non_ac_sleeper;
		this.non_ac_slumber = non_ac_slumber;
		this.ac_slumber = ac_slumber;
		this.ac_seat = ac_seat;
		this.ac_sleeper = ac_sleeper;
		this.vacancy = vacancy;
		this.ac_flag = ac_flag;
		this.arrivals = arrivals;
		this.bustype = bustype;
		this.star = star;
		this.aminities = aminities;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// rowview stays null only when no inflater is returned, and the lines after the assert
		// rely on it being inflated.
		View rowview = null;
		if (inflater != null) {
			rowview = inflater.inflate(R.layout.list_availableroutes_items,
					parent, false);
		}

		final TextView routename;
		routename = (rowview != null ? (TextView) rowview
				.findViewById(R.id.tv_RouteName) : null);

		assert rowview != null;
		TextView seatSlumberSleeper = (TextView) rowview
				.findViewById(R.id.tv_bustype);
		TextView departuretime = (TextView) rowview
				.findViewById(R.id.tv_Departure);

		TextView arrivaltime = (TextView) rowview
				.findViewById(R.id.tv_Departure2);

		TextView farecost = (TextView) rowview.findViewById(R.id.tv_Fare);
		TextView availablity = (TextView) rowview.findViewById(R.id.tv_Empty);
		final TextView starView = (TextView) rowview.findViewById(R.id.tv_star);
		final TextView img_amenities = (TextView) rowview.findViewById(R.id.img_RouteAminities);

		
		// The amenities trigger is shown only when the route has some amenity text.
		if (aminities[position].length() > 0) {
			img_amenities.setVisibility(View.VISIBLE);
		} else {
			img_amenities.setVisibility(View.GONE);
		}

		// A final copy lets the click listener reach the row's root context, which the dialog is
		// built on.
		final View finalRowview = rowview;
		img_amenities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (aminities[position].length() > 0 || aminities[position] != null) {
					amenity_strg = aminities[position];
					// Entries are separated by '#', so 'W|WiFi#P|Plug|USB' yields two entries.
					amenity_details = amenity_strg.split("#");
					code = new String[amenity_details.length];
					name1 = new String[amenity_details.length];
					detail1 = new String[amenity_details.length];

					assert getContext().getSystemService(Context.WINDOW_SERVICE) != null;
					WindowManager wm = (WindowManager) getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					// Screen width in pixels, used to split each dialog row into 65% for the name
					// and 35% for the detail.
					@SuppressWarnings("deprecation")
					int width = display.getWidth();

					final Dialog dialog = new Dialog(finalRowview.getRootView()
							.getContext());
					dialog.setContentView(R.layout.amenities_dialog);
					dialog.setTitle("Route Amenities");

					LinearLayout linear = (LinearLayout) dialog.findViewById(R.id.ll_aminities);
					LinearLayout ll = new LinearLayout(getContext());

					ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					ll.setLayoutParams(lparams);
					ll.setOrientation(LinearLayout.VERTICAL);

					// One horizontal row is built per entry, so the two-entry example runs this
					// loop twice.
					for (int j = 0; j < amenity_details.length; j++) {
						LinearLayout llh = new LinearLayout(getContext());

						ViewGroup.LayoutParams lparams2 = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						llh.setLayoutParams(lparams2);
						
						llh.setOrientation(LinearLayout.HORIZONTAL);
						llh.setBackgroundResource(R.drawable.bg_textview);
						// each entry is "code|name[|detail]"
						entry = amenity_details[j];
						// Tokens are the code, then the name, then an optional detail, and an
						// entry must carry at least two tokens or nextToken throws
						// NoSuchElementException. 'P|Plug|USB' gives code P, name Plug and detail
						// USB, while 'W|WiFi' gives an empty detail.
						stk = new StringTokenizer(entry, "|");
						code[j] = stk.nextToken();
						name1[j] = "" + stk.nextToken();
						detail1[j] = "";
						if (stk.hasMoreElements()) {
							detail1[j] = "" + stk.nextToken();
						}

						all_name += name1[j] + "\n\n";
						all_details += detail1[j] + "\n\n";
						// name
						tv_name = new TextView(getContext());
						tv_name.setId(j);
						tv_name.setPadding(3, 3, 3, 3);
						tv_name.setTextColor(Color.BLACK);
						tv_name.setText("" + name1[j].trim());

						// On a 700 px wide screen the name column gets 455 px and the detail
						// column below gets 245 px.
						tv_name.setLayoutParams(new ViewGroup.LayoutParams((int) (width * 0.65),
								ViewGroup.LayoutParams.WRAP_CONTENT));

						// detail
						tv_details = new TextView(getContext());
						tv_details.setId(j);

						tv_details.setPadding(3, 3, 3, 3);
						tv_details.setTextColor(Color.BLACK);
						tv_details.setLayoutParams(new ViewGroup.LayoutParams((int) (width * 0.35),
								ViewGroup.LayoutParams.WRAP_CONTENT));
						tv_details.setText("" + detail1[j].trim());
						linear.removeAllViews();
						llh.addView(tv_name);
						llh.addView(tv_details);
						ll.addView(llh);
					}
					
					// The vertical container holding all the entry rows is attached once, after
					// the loop has filled it.
					linear.addView(ll);

					ok_btn = (Button) dialog.findViewById(R.id.btnok);
					ok_btn.setOnClickListener(new View.OnClickListener() {
						//ok button listener
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					// The dialog's enter and exit animation style is set on its window before the
					// dialog is shown.
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.show();
				}
			}
		});

		String ac = "";
		String seat = "";
		String sleeper = "";
		String slumber = "";
		// For example, ac_flag 0 with ac_seat 450 and ac_sleeper 900 gives 'A/C  Seat  Sleeper  ',
		// where the trailing spaces stand for the missing slumber class.
		if (ac_flag[position] == 0) {
			ac = "A/C";
			if (ac_seat[position] > 0)
				seat = "Seat";
			if (ac_sleeper[position] > 0)
				sleeper = "Sleeper";
			if (ac_slumber[position] > 0)
				slumber = "Slumber";
		} else {
			ac = "Non A/C";
			if (non_ac_seat[position] > 0)
				seat = "Seat";
			if (non_ac_sleeper[position] > 0)
				sleeper = "Sleeper";
			if (non_ac_slumber[position] > 0)
				slumber = "Slumber";
		}
		seatSlumberSleeper.setText(ac + "  " + seat + "  " + sleeper + "  "
				+ slumber);
		assert routename != null;
		routename.setText(routeNames[position]);

		departuretime.setText(departures[position]);
		arrivaltime.setText(arrivals[position]);
		// Every positive fare of all six classes is listed, one per line, whatever the A/C flag
		// says. The order is A/C seat, slumber and sleeper, then Non A/C seat, slumber and
		// sleeper. Doubles print with a decimal, so fares of 450 and 900 give '450.0\n900.0'.
		String fare = "";
		if (ac_seat[position] > 0)
			fare = fare + ac_seat[position];
		if (ac_slumber[position] > 0) {
			if (fare.length() > 0)
				fare = fare + "\n" + ac_slumber[position];
			else
				fare = fare + "" + ac_slumber[position];
		}
		if (ac_sleeper[position] > 0) {
			if (fare.length() > 0)
				fare = fare + "\n" + ac_sleeper[position];
			else
				fare = fare + "" + ac_sleeper[position];
		}
		if (non_ac_seat[position] > 0) {
			if (fare.length() > 0)
				fare = fare + "\n" + non_ac_seat[position];
			else
				fare = fare + "" + non_ac_seat[position];
		}
		if (non_ac_slumber[position] > 0) {
			if (fare.length() > 0)
				fare = fare + "\n" + non_ac_slumber[position];
			else
				fare = fare + "" + non_ac_slumber[position];
		}
		if (non_ac_sleeper[position] > 0) {
			if (fare.length() > 0)
				fare = fare + "\n" + non_ac_sleeper[position];
			else
				fare = fare + "" + non_ac_sleeper[position];
		}
		// Zero vacancy replaces the fare list with the sold-out text, while the vacancy count is
		// still shown below.
		if (vacancy[position] == 0) {
			farecost.setText(R.string.sold_out);
		} else {
			farecost.setText(fare);
		}

		availablity.setText(vacancy[position] + " " + context.getString(R.string.vacant));
		// The star is hidden by default and shown only when the star flag is exactly 1.
		starView.setVisibility(View.GONE);
		if (star[position] == 1) {
			starView.setVisibility(View.VISIBLE);
		}
		return rowview;
	}

	/**
	 * Holds the amenity entry being tokenized inside the dialog loop.
	 */
	private String entry = "";

}
