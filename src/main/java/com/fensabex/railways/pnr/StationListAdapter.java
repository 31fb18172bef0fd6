/*
 * Feeds a list view with one row per map in the given list, filling eight text views of the row
 * layout from the map's values by fixed keys. The adapter keeps the caller's list itself rather
 * than a copy, so getCount and getView read it as it stands at each call.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.HashMap;
import java.util.List;

/** Rows of the live running status: a station with its scheduled and actual times, speed and status. */
public class StationListAdapter extends BaseAdapter {
	Activity activity;
	List<HashMap<String, String>> rows;
	LayoutInflater inflater;

	public StationListAdapter(Activity activity, List<HashMap<String, String>> rows) {
		this.activity = activity;
		this.rows = rows;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	/**
	 * The position doubles as the id, so an id names a place in the list, not a particular
	 * station.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row when the list view passes one and inflates only otherwise; attach is
	 * false, so the row gets the parent's layout params without being added to it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.livestatus_row, parent, false);
		}
		// A key missing from the map gives null, which setText shows as an empty field; the keys
		// must match these spellings exactly, avg_spped included.
		HashMap<String, String> row = rows.get(position);
		((TextView) vi.findViewById(R.id.station)).setText(row.get("station"));
		((TextView) vi.findViewById(R.id.platform)).setText(row.get("platform"));
		((TextView) vi.findViewById(R.id.sch_arr)).setText(row.get("sch_arr"));
		((TextView) vi.findViewById(R.id.sch_dep)).setText(row.get("sch_dep"));
		((TextView) vi.findViewById(R.id.act_arr)).setText(row.get("act_arr"));
		((TextView) vi.findViewById(R.id.act_dep)).setText(row.get("act_dep"));
		((TextView) vi.findViewById(R.id.avg_spped)).setText(row.get("avg_spped"));
		((TextView) vi.findViewById(R.id.train_status)).setText(row.get("train_status"));
		return vi;
	}
}
