/*
 * Binds train search results to expandable list rows and lets the list be narrowed by text; each
 * result is a map of string fields. The constructor and setResults fill visibleItems, which
 * getCount and getView read. filter takes a snapshot into allItems on its first call after the
 * rows are set, and rebuilds visibleItems from that snapshot. getView reuses views through
 * ViewHolder, resets the collapsed state and fare rows, then fills in the name, running days,
 * times, class colours, fares, speed, distance, time and pantry icon. Row buttons write the row's
 * fields to shared preferences, then open another screen or show SeatClassDialog.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TrainResultAdapter2 extends BaseAdapter {
	/**
	 * Opened in private mode. Each button handler writes the clicked row's fields here one key per
	 * call, and commits each write.
	 */
	SharedPreferences prefs;
	Activity activity;
	/**
	 * The rows shown now. getCount and getView read this list, and each click handler looks up its
	 * row here by index at the moment of the click, not when the row was bound.
	 */
	List<HashMap<String, String>> visibleItems = new ArrayList<HashMap<String, String>>();
	FragmentManager fragmentManager;
	/**
	 * Scratch list. filter clears it and refills it with the matching rows, then copies them into
	 * visibleItems.
	 */
	List<HashMap<String, String>> filteredItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Snapshot of the rows as set, taken by the first filter call and emptied by setResults.
	 */
	List<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Set to false by the first filter call, after allItems has been filled from visibleItems.
	 * setResults sets it again, so the next filter call starts from the new rows.
	 */
	Boolean firstLoad = true;
	/**
	 * Static, so all instances share it, and each constructor call replaces it with the given
	 * activity's inflater.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * The given rows are copied into visibleItems rather than kept by reference. Any exception
	 * during setup is caught and printed, so construction does not throw.
	 */
	public TrainResultAdapter2(Activity a, List<HashMap<String, String>> items,
							   FragmentManager fragmentManager) {
		try {
			activity = a;
			visibleItems.addAll(items);
			this.fragmentManager = fragmentManager;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = activity.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		}catch (Exception ex){ex.printStackTrace();}
	}

	// Keeps only the rows whose "name - code" text contains the given text
	public void filter(String charText) {
		// The first call after the rows were set takes a snapshot of them into allItems. Every
		// later call matches against that snapshot, not against the current visibleItems.
		if (firstLoad) {
			allItems.addAll(visibleItems);
			firstLoad = false;
		} else {
			// The snapshot rows appended here are removed again when visibleItems is cleared
			// below.
			visibleItems.addAll(allItems);
		}
		// A row shorter than the text cannot contain it, so the length check skips it. An empty
		// text matches every row.
		int charTextLength = charText.length();
		// Calling removeAll with the list itself empties the list.
		filteredItems.removeAll(filteredItems);
		for (int i = 0; i < allItems.size(); i++) {
			String rowText = allItems.get(i).get("stationname") + " - "
					+ allItems.get(i).get("traincode");
			// Only the row text is lowercased. For example, "exp" matches "Alpha Express - 10001"
			// because that row becomes "alpha express - 10001".
			rowText = rowText.trim().toLowerCase();
			if (charTextLength <= rowText.length()) {
				if (rowText.contains(charText)) {
					filteredItems.add(allItems.get(i));
				}
			}
		}
		// Clears visibleItems and shows only the matches, in snapshot order.
		visibleItems.removeAll(visibleItems);
		visibleItems.addAll(filteredItems);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the shown rows and drops the filter's snapshot, so the next filter call starts from
	 * these rows.
	 */
	public void setResults(List<HashMap<String, String>> modules) {
		visibleItems.removeAll(visibleItems);
		visibleItems.addAll(modules);
		// Emptying the snapshot and setting firstLoad keeps a later filter call from mixing the
		// old rows with the new ones.
		allItems.removeAll(allItems);
		firstLoad = true;
		System.out.println("DATA:=- :: " + visibleItems.size() + " = "
				+ modules.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map. Row data is read from visibleItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder rowHolder = null;
		// A new view is inflated, its four holder views are looked up once, and the holder is
		// stored as the view's tag. A recycled view gets its holder back from that tag.
		if (convertView == null) {
			try {
				vi = inflater.inflate(
						R.layout.trainresult_row_new, null);
				rowHolder = new ViewHolder();
				rowHolder.pantryIcon = (ImageView) vi.findViewById(R.id.pantry);
				rowHolder.headerLayout = (LinearLayout)vi.findViewById(R.id.header_ll);
				rowHolder.expandableLayout = (LinearLayout)vi.findViewById(R.id.expandable_ll);
				rowHolder.arrowIcon = (ImageView)vi.findViewById(R.id.arrow);
				vi.setTag(rowHolder);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else
			rowHolder = (ViewHolder) vi.getTag();
		// A recycled view may have been left expanded, so every bind starts collapsed with the
		// down arrow. That matches the state the toggle below checks first.
		rowHolder.expandableLayout.setVisibility(View.GONE);
		rowHolder.arrowIcon.setImageResource(R.drawable.down);

		final ViewHolder finalRowHolder = rowHolder;
		// A new listener replaces the old one on each bind, so the toggle always acts on this
		// view's own holder.
		rowHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (finalRowHolder.expandableLayout.getVisibility() == View.GONE) {
					finalRowHolder.expandableLayout.setVisibility(View.VISIBLE);
					finalRowHolder.arrowIcon.setImageResource(R.drawable.up);

				} else if (finalRowHolder.expandableLayout.getVisibility() == View.VISIBLE) {
					finalRowHolder.expandableLayout.setVisibility(View.GONE);
					finalRowHolder.arrowIcon.setImageResource(R.drawable.down);
				}
			}
		});

		LinearLayout dtsLayout = (LinearLayout)vi.findViewById(R.id.dts_ll);
		LinearLayout fareLayout = (LinearLayout)vi.findViewById(R.id.fare_ll);

		TextView trainName = (TextView) vi.findViewById(R.id.trainname);
		TextView mon = (TextView) vi.findViewById(R.id.mon);
		TextView tue = (TextView) vi.findViewById(R.id.tue);
		TextView wed = (TextView) vi.findViewById(R.id.wed);
		TextView thu = (TextView) vi.findViewById(R.id.thu);
		TextView fri = (TextView) vi.findViewById(R.id.fri);
		TextView sat = (TextView) vi.findViewById(R.id.sat);
		TextView sun = (TextView) vi.findViewById(R.id.sun);

		TextView dep = (TextView) vi.findViewById(R.id.dep);
		TextView arr = (TextView) vi.findViewById(R.id.arr);

		TextView arrcode = (TextView) vi.findViewById(R.id.arr_code);
		TextView depcode = (TextView) vi.findViewById(R.id.dep_code);

		TextView t_a1 = (TextView) vi.findViewById(R.id.a1);
		TextView t_a2 = (TextView) vi.findViewById(R.id.a2);
		TextView t_a3 = (TextView) vi.findViewById(R.id.a3);
		TextView t_e3 = (TextView) vi.findViewById(R.id.e3);
		TextView t_cc = (TextView) vi.findViewById(R.id.cc);
		TextView t_fc = (TextView) vi.findViewById(R.id.fc);
		TextView t_sl = (TextView) vi.findViewById(R.id.sl);
		TextView t_s2 = (TextView) vi.findViewById(R.id.s2);

		TextView livestatus = (TextView) vi.findViewById(R.id.Live_Status);
		TextView route = (TextView) vi.findViewById(R.id.route);
		TextView seat_availablity = (TextView) vi
				.findViewById(R.id.seat_availablity);
		TextView current_availablity = (TextView) vi
				.findViewById(R.id.current_availablity);

		TextView fare1A = (TextView) vi.findViewById(R.id.fare_1A);
		TextView fare2A = (TextView) vi.findViewById(R.id.fare_2A);
		TextView fare3A = (TextView) vi.findViewById(R.id.fare_3a);
		TextView fare3e = (TextView) vi.findViewById(R.id.fare_3e);
		TextView fareCC = (TextView) vi.findViewById(R.id.fare_cc);
		TextView fareFC = (TextView) vi.findViewById(R.id.fare_fc);
		TextView fareSL = (TextView) vi.findViewById(R.id.fare_sl);
		TextView fare2S = (TextView) vi.findViewById(R.id.fare_2s);

		TextView speedTV = (TextView) vi.findViewById(R.id.speed);
		TextView distanceTV = (TextView) vi.findViewById(R.id.distance);
		TextView timeTV = (TextView) vi.findViewById(R.id.time);

		LinearLayout fare1A_ll = (LinearLayout) vi.findViewById(R.id.fare_1A_ll);
		LinearLayout fare2A_ll = (LinearLayout) vi.findViewById(R.id.fare_2A_ll);
		LinearLayout fare3A_ll = (LinearLayout) vi
				.findViewById(R.id.fare_3A_ll);
		LinearLayout fare3e_ll = (LinearLayout) vi.findViewById(R.id.fare_3e_ll);
		LinearLayout fareCC_ll = (LinearLayout) vi
				.findViewById(R.id.fare_cc_ll);
		LinearLayout fareFC_ll = (LinearLayout) vi
				.findViewById(R.id.fare_fc_ll);
		LinearLayout fareSL_ll = (LinearLayout) vi
				.findViewById(R.id.fare_sl_ll);
		LinearLayout fare2S_ll = (LinearLayout) vi
				.findViewById(R.id.fare_2s_ll);

		// All eight fare rows start hidden. Each one is shown below only when its class colour is
		// "green", so a recycled view does not keep rows from an earlier train.
		fare1A_ll.setVisibility(View.GONE);
		fare2A_ll.setVisibility(View.GONE);
		fare3A_ll.setVisibility(View.GONE);
		fare3e_ll.setVisibility(View.GONE);
		fareCC_ll.setVisibility(View.GONE);
		fareFC_ll.setVisibility(View.GONE);
		fareSL_ll.setVisibility(View.GONE);
		fare2S_ll.setVisibility(View.GONE);

		livestatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(activity, LiveStatusResult.class);
				// The row's train code is passed to LiveStatusResult under the extra "src".
				myintent.putExtra("src", visibleItems.get(index).get("traincode"));
				activity.startActivity(myintent);
			}
		});
		route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(activity, RouteResult.class);
				// Stores the name and code joined by "-" under the key "traincode", for example
				// "Alpha Express-10001", before starting RouteResult.
				prefs.edit().putString("traincode", visibleItems.get(index).get("stationname") + "-" +
						visibleItems.get(index).get("traincode")).commit();
				System.out.println("tranin;;;;;;;;;;;;;;" +
						visibleItems.get(index).get("traincode"));
				activity.startActivity(myintent);
			}
		});

		// An empty "class" value hides both availability buttons, any other shows them, as a
		// recycled view may come from a hidden row. A missing "class" key throws here.
		if (visibleItems.get(index).get("class").trim().length() == 0) {
			seat_availablity.setVisibility(View.GONE);
			current_availablity.setVisibility(View.GONE);
		} else {
			seat_availablity.setVisibility(View.VISIBLE);
			current_availablity.setVisibility(View.VISIBLE);
		}

		// Writes the row's codes, name, date parts and class list, with "tag" set to "seat". It
		// then shows SeatClassDialog with the class list split on commas and the spaces around
		// them, so "SL, 3A,2A" gives [SL, 3A, 2A]. The "trainname" key holds the row's
		// "stationname", and "day" holds its "date". Any exception inside is caught and dropped,
		// and no dialog appears.
		seat_availablity.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					prefs.edit().putString("srccode", visibleItems.get(index).get("srccode")).commit();
					prefs.edit().putString("dstcode", visibleItems.get(index).get("dstcode")).commit();
					prefs.edit().putString("traincode", visibleItems.get(index).get("traincode")).commit();
					prefs.edit().putString("trainname", visibleItems.get(index).get("stationname")).commit();
					prefs.edit().putString("day", visibleItems.get(index).get("date")).commit();
					prefs.edit().putString("month", visibleItems.get(index).get("month")).commit();
					prefs.edit().putString("year", visibleItems.get(index).get("year")).commit();
					prefs.edit().putString("withclass", "yes").commit();
					prefs.edit().putString("cl", visibleItems.get(index).get("class")).commit();
					prefs.edit().putString("tag", "seat").commit();
					SeatClassDialog dialog = SeatClassDialog.newInstance(activity,
                            new ArrayList<String>(Arrays.asList(visibleItems.get(index).get("class").split("\\s*,\\s*"))));
					dialog.show(fragmentManager, "Sample Fragment");
				} catch (Exception ex) {
				}
			}
		});

		// Works like the seat handler above, except that "tag" is set to "current".
		current_availablity.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					prefs.edit().putString("srccode", visibleItems.get(index).get("srccode")).commit();
					prefs.edit().putString("dstcode", visibleItems.get(index).get("dstcode")).commit();
					prefs.edit().putString("traincode", visibleItems.get(index).get("traincode")).commit();
					prefs.edit().putString("trainname", visibleItems.get(index).get("stationname")).commit();
					prefs.edit().putString("day", visibleItems.get(index).get("date")).commit();
					prefs.edit().putString("month", visibleItems.get(index).get("month")).commit();
					prefs.edit().putString("year", visibleItems.get(index).get("year")).commit();
					prefs.edit().putString("withclass", "yes").commit();
					prefs.edit().putString("cl", visibleItems.get(index).get("class")).commit();
					prefs.edit().putString("tag", "current").commit();
					SeatClassDialog dialog = SeatClassDialog.newInstance(activity,
							new ArrayList<String>(Arrays.asList(visibleItems.get(index).get("class").split("\\s*,\\s*"))));
					dialog.show(fragmentManager, "Sample Fragment");
				} catch (Exception ex) {
				}
			}
		});

		// Uses the same "name - code" text that filter searches.
		trainName.setText(visibleItems.get(index).get("stationname") + " - "
				+ visibleItems.get(index).get("traincode"));
		// A day circle is green only for the exact value "green"; any other value gives red. A
		// missing day key throws a NullPointerException here.
		if (visibleItems.get(index).get("Mon").equals("green")) {
			mon.setBackgroundResource(R.drawable.ovel_green);
		} else {
			mon.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("Tue").equals("green")) {
			tue.setBackgroundResource(R.drawable.ovel_green);
		} else {
			tue.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("Wed").equals("green")) {
			wed.setBackgroundResource(R.drawable.ovel_green);
		} else {
			wed.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("Thu").equals("green")) {
			thu.setBackgroundResource(R.drawable.ovel_green);
		} else {
			thu.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("Fri").equals("green")) {
			fri.setBackgroundResource(R.drawable.ovel_green);
		} else {
			fri.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("Sat").equals("green")) {
			sat.setBackgroundResource(R.drawable.ovel_green);
		} else {
			sat.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("Sun").equals("green")) {
			sun.setBackgroundResource(R.drawable.ovel_green);
		} else {
			sun.setBackgroundResource(R.drawable.ovel_red);
		}
		dep.setText(visibleItems.get(index).get("departure"));
		arr.setText(visibleItems.get(index).get("arrivel"));
		depcode.setText(visibleItems.get(index).get("srccode"));
		arrcode.setText(visibleItems.get(index).get("dstcode"));

		// A "green" class colour turns its circle green and also shows the matching fare row that
		// was hidden above. Any other value leaves that row hidden.
		if (visibleItems.get(index).get("color_1a").equals("green")) {
			t_a1.setBackgroundResource(R.drawable.ovel_green);
			fare1A_ll.setVisibility(View.VISIBLE);
		} else {
			t_a1.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_2a").equals("green")) {
			t_a2.setBackgroundResource(R.drawable.ovel_green);
			fare2A_ll.setVisibility(View.VISIBLE);
		} else {
			t_a2.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_3a").equals("green")) {
			t_a3.setBackgroundResource(R.drawable.ovel_green);
			fare3A_ll.setVisibility(View.VISIBLE);
		} else {
			t_a3.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_3e").equals("green")) {
			t_e3.setBackgroundResource(R.drawable.ovel_green);
			fare3e_ll.setVisibility(View.VISIBLE);
		} else {
			t_e3.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_cc").equals("green")) {
			t_cc.setBackgroundResource(R.drawable.ovel_green);
			fareCC_ll.setVisibility(View.VISIBLE);
		} else {
			t_cc.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_fc").equals("green")) {
			t_fc.setBackgroundResource(R.drawable.ovel_green);
			fareFC_ll.setVisibility(View.VISIBLE);
		} else {
			t_fc.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_sl").equals("green")) {
			t_sl.setBackgroundResource(R.drawable.ovel_green);
			fareSL_ll.setVisibility(View.VISIBLE);
		} else {
			t_sl.setBackgroundResource(R.drawable.ovel_red);
		}
		if (visibleItems.get(index).get("color_2s").equals("green")) {
			t_s2.setBackgroundResource(R.drawable.ovel_green);
			fare2S_ll.setVisibility(View.VISIBLE);
		} else {
			t_s2.setBackgroundResource(R.drawable.ovel_red);
		}


		// The holder's fares list is replaced on every bind. The split trims the spaces around
		// each comma, so "1200, 850,400" gives [1200, 850, 400].
		rowHolder.fares =  new ArrayList<String>(Arrays.asList(visibleItems.get(index).get("fares").split("\\s*,\\s*")));
		if(rowHolder.fares.size() == 0 || rowHolder.fares == null ||rowHolder.fares.isEmpty()
				&& visibleItems.get(index).get("speed" ).equals("") && visibleItems.get(index).get("distance" ).equals("")
				&& visibleItems.get(index).get("time" ).equals("") && visibleItems.get(index).get("pantry" ).equals(""))
		{
			fareLayout.setVisibility(View.GONE);
			dtsLayout.setVisibility(View.GONE);
		}
		// Fares are read by fixed position. The element at index 7 goes to 3E and indexes 3 to 6
		// go to CC, FC, SL and 2S. Missing fares show blank.
		while (rowHolder.fares.size() < 8)
			rowHolder.fares.add("");

		// With the list padded to eight entries, "1200,850,400" fills 1A, 2A and 3A and leaves 3E,
		// CC, FC, SL and 2S blank.
		fare1A.setText("" + rowHolder.fares.get(0));
		fare2A.setText("" + rowHolder.fares.get(1));
		fare3A.setText("" + rowHolder.fares.get(2));
		fare3e.setText("" + rowHolder.fares.get(7));
		fareCC.setText("" + rowHolder.fares.get(3));
		fareFC.setText("" + rowHolder.fares.get(4));
		fareSL.setText("" + rowHolder.fares.get(5));
		fare2S.setText("" + rowHolder.fares.get(6));

		// The unit is added before trimming, so "80" gives "80 Km/hr" and an empty speed gives
		// "Km/hr" alone.
		speedTV.setText(visibleItems.get(index).get("speed" ).concat(" Km/hr").trim());
		distanceTV.setText(visibleItems.get(index).get("distance" ).concat(" Km").trim());
		// Every dot becomes a colon, so "5.30" shows as "5:30 Hrs".
		timeTV.setText(visibleItems.get(index).get("time" ).replace(".", ":").concat(" Hrs").trim());
		// Only the exact value "1" shows the pantry icon. Anything else, including an empty value,
		// shows the no-pantry icon.
		if(visibleItems.get(index).get("pantry").equals("1"))
		{
			rowHolder.pantryIcon.setImageResource(R.drawable.pantry);
		}else {
			rowHolder.pantryIcon.setImageResource(R.drawable.no_pantry);
		}

		return vi;
	}

	/**
	 * Holds the views looked up once per inflated row, stored as the row's tag. fares holds only
	 * the row last bound to this view.
	 */
	public static class ViewHolder {
		public ArrayList<String> fares = new ArrayList<String>();
		public LinearLayout expandableLayout;
		public LinearLayout headerLayout;
		public ImageView arrowIcon;
		public ImageView pantryIcon;
	}
}
