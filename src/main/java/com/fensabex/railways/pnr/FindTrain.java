/*
 * Search form for trains between two stations. Both station fields autocomplete from the station
 * list asset and are prefilled with the values saved last time, and the date field opens a picker
 * limited to today onward. submit checks the entries and starts Trainresult with them as extras.
 * It then writes the date, a placeholder class and the stations to the shared preferences that
 * later screens such as the fare query read.
 */
package com.fensabex.railways.pnr;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class FindTrain extends BaseActivity implements View.OnClickListener {
	AutoCompleteTextView		srcField, dstField, dateField;
	/**
	 * Holds the picker date, with month 0-based as Calendar keeps it. onCreate sets these to
	 * today, and they keep today's date until the user picks another.
	 */
	private int					year, month, day;
	SharedPreferences			prefs;
	List<String>				stationNames	= new ArrayList<String>();

	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK to whichever screen started this one.
		setResult(RESULT_OK);

		finish();
	}

	@Override
	public void onClick(View v) {
		// The picker opens on the last chosen date and writes the choice back to the fields. The
		// month is shown plus one, so selectedMonth 2 with day 9 appears as 9-3 followed by the
		// year.
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				view.setMinDate(System.currentTimeMillis() - 1000);
				day = selectedDay;
				month = selectedMonth;
				year = selectedYear;

				dateField.setText(selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear);
			}
		}, year, month, day);
		// Subtracting one second keeps today itself selectable while earlier days are blocked.
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrains_new);

		LinearLayout native_ad_container = (LinearLayout) findViewById(R.id.native_ad_container);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle(getResources().getString(R.string.search_trains1));
		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		srcField = (AutoCompleteTextView) findViewById(R.id.src);
		srcField.setText(prefs.getString("src", ""));
		// A touch that lands on the right-hand icon clears the field and consumes the event. Any
		// other touch returns false, so normal editing and the dropdown keep working.
		srcField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// index 2 is the right-hand compound drawable (clear icon)
					if (event.getX() < (srcField.getWidth() - srcField.getCompoundDrawables()[2].getBounds().width())) {
						return false;
					}
					srcField.getText().clear();
					return true;
				}
				return false;
			}
		});
		dstField = (AutoCompleteTextView) findViewById(R.id.dst);
		dstField.setText(prefs.getString("dst", ""));
		dstField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Same test as the source field, on the view-relative X.
					if (event.getX() < (dstField.getWidth() - dstField.getCompoundDrawables()[2].getBounds().width())) {
						return false;
					}
					dstField.getText().clear();
					return true;
				}
				return false;
			}
		});
		dateField = (AutoCompleteTextView) findViewById(R.id.date);
		dateField.setOnClickListener(this);
		try {

			prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
			AssetManager am = getAssets();
			InputStream is = am.open("array_station.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			JSONArray jsondata = new JSONArray(json);
			for (int i = 0; i < jsondata.length(); i++) {
				stationNames.add(jsondata.getString(i));
			}
			// One adapter serves both fields, and a threshold of 1 starts suggestions after the
			// first typed character.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stationNames);
			srcField.setThreshold(1);
			srcField.setAdapter(adapter);
			dstField.setThreshold(1);
			dstField.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Get current date by calender
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public void submit(View view) {
		try {
			Intent i = new Intent(this, Trainresult.class);
			// Both entries need at least two characters and a hyphen, the name-code form the
			// station list uses; otherwise the method does nothing.
			if (srcField.getText().toString().length() >= 2 && dstField.getText().toString().length() >= 2) {
				if (srcField.getText().toString().trim().contains("-") && dstField.getText().toString().trim().contains("-")) {
					i.putExtra("src", srcField.getText().toString());
					i.putExtra("dst", dstField.getText().toString());
					// Without a picked date, the extras carry ZZ for day and month and no year.
					if (dateField.getText().toString().trim().length() > 0) {
						i.putExtra("day", String.valueOf(day));
						i.putExtra("month", String.valueOf(month + 1));
						i.putExtra("year", String.valueOf(year));
					} else {
						i.putExtra("day", "ZZ");
						i.putExtra("month", "ZZ");
					}
					// The preferences get the held date whatever the field shows, so an empty
					// field stores today's date. classopt is reset to ZZ for the next screen.
					prefs.edit().putString("day", String.valueOf(day)).commit();
					prefs.edit().putString("month", String.valueOf(month + 1)).commit();
					prefs.edit().putString("year", String.valueOf(year)).commit();
					prefs.edit().putString("classopt", "ZZ").commit();
					System.out.println("source:::::::::::::::" + srcField.getText().toString());
					System.out.println("destination:::::::::::::::" + dstField.getText().toString());
					startActivity(i);
					// The stations are saved only after the launch, and onCreate reads them back
					// to prefill the fields next time.
					prefs.edit().putString("src", srcField.getText().toString()).commit();
					prefs.edit().putString("dst", dstField.getText().toString()).commit();
				}
			}
		} catch (Exception e) {

		}
	}
}
