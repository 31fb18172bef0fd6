/*
 * Search screen where the user types a train, with autocomplete suggestions drawn from column 4 of
 * every row of StationDatabase. The last entry is restored from the "src5" preference. submit
 * saves the entry under "src5" and "traincode" and opens TimeTable only when the text contains a
 * hyphen. TimeTable splits on that hyphen to separate name from number. Back returns RESULT_OK.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import database.StationDatabase;

import java.util.ArrayList;
import java.util.List;

public class TimeTable_Activity extends BaseActivity{
	
	AutoCompleteTextView trainNameInput;

	SharedPreferences prefs;

	@Override
	public void onBackPressed() {
		// The result must be set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.searchtrainshedule);

     	LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.time_table1));

		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app",
				Context.MODE_PRIVATE);

		trainNameInput = (AutoCompleteTextView) findViewById(R.id.trainname);
		trainNameInput.setText(prefs.getString("src5", ""));      //preference for train no. or name
		// Clear the EditText's value when the cross is clicked

		trainNameInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the clear
				// icon. A touch-down whose x lies within that icon's width from the right edge
				// clears the text and consumes the event. Any other touch returns false, so normal
				// editing goes on.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getX() >= (trainNameInput.getWidth() - trainNameInput
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {

						trainNameInput.getText().clear();
						return true;
					}
				}
				return false;
			}
		});
		// Any failure while loading stations lands in the empty catch, leaving the field usable
		// but without suggestions.
		try {
			List<String> stationsList = new ArrayList<String>();
			StationDatabase stationDataSource = new StationDatabase(TimeTable_Activity.this);
			stationDataSource.createDatabase();
			stationDataSource.openDatabase();
			Cursor c = stationDataSource.getAllRows();
			if (c != null) {
				// The loop reads before it advances, so the cursor must already sit on a row when
				// it arrives.
				do {
					stationsList.add(c.getString(4));
					System.out.println("get station:::::::::::::::"
							+ c.getString(4));
				} while (c.moveToNext());
				c.close();
			}
			stationDataSource.closeDatabase();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					TimeTable_Activity.this,
					android.R.layout.simple_dropdown_item_1line, stationsList);
			// A threshold of 1 shows suggestions after the first typed character.
			trainNameInput.setThreshold(1);
			trainNameInput.setAdapter(adapter);

		} catch (Exception e) {
		}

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

	public void submit(View v) {
		Intent i = new Intent(this, TimeTable.class);

		// commit writes synchronously, so both keys are stored before startActivity and TimeTable
		// reads the new "traincode".
		prefs.edit()
				.putString("src5", trainNameInput.getText().toString().trim())
				.commit();

		prefs.edit()
		.putString("traincode", trainNameInput.getText().toString().trim())
		.commit();
		
		trainNameInput.getText().toString().length();

		// The entry is saved either way, but only hyphenated text opens the schedule: "Express -
		// 12963" opens TimeTable, while "12963" stays on this screen.
		if (trainNameInput.getText().toString().trim().contains("-")) {
			startActivity(i);
		}
	}
}
