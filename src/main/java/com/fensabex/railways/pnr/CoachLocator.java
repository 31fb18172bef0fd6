/*
 * Lets the user pick a coach entry from an autocomplete list loaded from the station database,
 * then opens CoachLocatorDetails for it. The last text entered is kept in shared preferences under
 * src_coach and restored on the next launch. Tapping the icon on the right of the field clears it.
 * submit_coach_no accepts only entries that contain a hyphen, and passes the part after the last
 * hyphen as the coach number.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;
import java.util.List;

import database.StationDatabase;

public class CoachLocator extends BaseActivity {

    AutoCompleteTextView coachNo;
    SharedPreferences prefs;
    /**
     * Filled in onCreate from column 4 of the rows that fetchAll returns, then used as the
     * dropdown adapter's data.
     */
    List<String> coaches = new ArrayList<String>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_locator);

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.coach_locator));

        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
        coachNo = (AutoCompleteTextView)findViewById(R.id.coach_no);
        coachNo.setText(prefs.getString("src_coach", ""));

        coachNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same clear test as in BookTicket: index 2 is the right-hand drawable, and a
                // press within its width of the field's right edge empties the text.
                final int COMPOUND_DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (coachNo.getWidth() - coachNo
                            .getCompoundDrawables()[COMPOUND_DRAWABLE_RIGHT].getBounds().width())) {
                        coachNo.getText().clear();
                        return true;
                    }
                }

                return false;
            }
        });

        try {
            // If any step in this block throws, the rest is skipped and the field gets no
            // suggestion adapter.
            StationDatabase sdh = new StationDatabase(this);
            sdh.createDatabase();
            sdh.openDatabase();
            Cursor cursor = sdh.fetchAll();
            if(cursor != null) {
                // The do-while reads the cursor's current row before the first moveToNext, so it
                // depends on fetchAll returning a cursor already on a row.
                do {
                    coaches.add(cursor.getString(4));
                } while(cursor.moveToNext());
                cursor.close();
            }
            sdh.closeDatabase();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, coaches);
            // Suggestions appear after one typed character.
            coachNo.setThreshold(1);
            coachNo.setAdapter(adapter);
        } catch (Exception e) {}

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

    public void submit_coach_no(final View view) {

        String coach = coachNo.getText().toString().trim();
        System.out.println("Coach Name::: " + coach);
        // Needs a hyphen. "COACH NAME-B4" sends coach_no "B4" and coach_name "COACH NAME-B4". An
        // entry without a hyphen opens nothing.
        if (!coach.trim().isEmpty() && coach.contains("-")) {

            String coachNo = coach.substring(coach.lastIndexOf("-") + 1, coach.length());

            Intent intent = new Intent(this, CoachLocatorDetails.class);
            intent.putExtra("coach_no", coachNo.trim());
            intent.putExtra("coach_name", coach.trim());
            startActivity(intent);

        }

        // Runs whether or not a screen was opened. coachNo here is the field again, because the
        // local string of the same name went out of scope after the if block. The raw, untrimmed
        // text is what gets saved.
        prefs.edit().putString("src_coach", coachNo.getText().toString()).commit();
    }

}
