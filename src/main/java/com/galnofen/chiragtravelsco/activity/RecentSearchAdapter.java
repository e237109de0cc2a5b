/*
 * Shows recent searches from a list of BookingDetails, one row each with origin city, destination
 * city and a reformatted journey date. Rows are recycled through a ViewHolder kept in each view's
 * tag, so findViewById runs only when a row is first inflated. Tapping a row opens the journey
 * selection screen with that search's details as the data extra.
 */
package com.galnofen.chiragtravelsco.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.model.BookingDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentSearchAdapter extends BaseAdapter {

	List<BookingDetails> searches;
	Context context;

	public RecentSearchAdapter(List<BookingDetails> details, Context context) {
		this.searches = details;
		this.context = context;
	}

	@Override
	public int getCount() {
		return searches.size();
	}

	@Override
	public Object getItem(int position) {
		return searches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not stay attached to an item when the list
		// changes.
		return position;
	}

	/**
	 * A recycled row is cleared first, so an empty city or date shows empty and not the text from
	 * the view's previous item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// On a row's first use it is inflated and its three text views are cached in a holder
		// stored as the tag; a recycled row takes its holder back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			assert inflater != null;
			convertView = inflater.inflate(R.layout.list_recentsearch, parent,
					false);
			holder = new ViewHolder();
			holder.fromCity = (TextView) convertView
					.findViewById(R.id.tv_fromcity);
			holder.toCity = (TextView) convertView.findViewById(R.id.tv_tocity);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The click listener below captures this item, so a recycled row opens the search it
		// currently shows.
		final BookingDetails detail = searches.get(position);
		holder.fromCity.setText("");
		holder.toCity.setText("");
		holder.dateView.setText("");

		if (detail.fromCity != null && detail.fromCity.length() > 0) {
			holder.fromCity.setText(detail.fromCity);
		}

		if (detail.toCity != null && detail.toCity.length() > 0) {
			holder.toCity.setText(detail.toCity);
		}

		if (detail.journeyDate != null && detail.journeyDate.length() > 0) {
			// Dates must be dd-MM-yyyy and are shown as weekday, month, day and year in the
			// default locale. An unparsable date is only logged, and the label stays empty.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd-MM-yyyy", Locale.getDefault());
			try {
				Date date = simpleDateFormat.parse(detail.journeyDate);
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
						"EEE MMM dd ,yyyy", Locale.getDefault());
				holder.dateView.setText(simpleDateFormat1.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SelectJourneyActivity.class);
				// CLEAR_TOP clears any activities above an existing journey selection screen and
				// brings it forward. NEW_TASK lets startActivity run from a context that need not
				// be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The whole BookingDetails is passed as the 'data' extra, so it must be
				// Serializable or Parcelable.
				intent.putExtra("data", detail);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's three text views, so a recycled row is rebound without searching the view
	 * tree.
	 */
	private static class ViewHolder {
		private TextView fromCity;
		private TextView toCity;
		private TextView dateView;
	}
}
