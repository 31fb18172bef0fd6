/*
 * Lets the user pick an entry from an autocomplete field whose suggestions are loaded from a local
 * station database, then opens RouteResult. The last submitted text is restored from shared
 * preferences under "src5". On submit it is saved under both "src5" and "traincode", and it is
 * handed on through those preferences, not through Intent extras. A tap on the field's right-hand
 * drawable clears the text. submit starts the next screen only when the text contains a hyphen.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

import database.StationDatabase;

public class RouteSchedule extends BaseActivity {

    AutoCompleteTextView trainNameInput;
    SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtrainshedule);

        LinearLayout ll = (LinearLayout) findViewById(R.id.native_ad_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.rs_details));

        preferences = getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE);

        trainNameInput = (AutoCompleteTextView) findViewById(R.id.trainname);
        // Prefills the field with the last submitted value, or with an empty string when none is
        // stored.
        trainNameInput.setText(preferences.getString("src5", ""));

        trainNameInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press itself is handled. A press at or beyond width minus the right
                // drawable's width clears the field and consumes the event; for example, with a
                // width of 600 and a 48-pixel icon, any x of 552 or more clears it. The field
                // needs a right drawable, since index 2 of getCompoundDrawables is that slot.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() < (trainNameInput.getWidth()
                            - trainNameInput
                            .getCompoundDrawables()[2].getBounds().width())) {
                        // Touches left of the icon return false, so normal cursor placement and
                        // typing still work.
                        return false;
                    }
                    trainNameInput.getText().clear();
                    return true;
                }
                return false;
            }
        });

        // Any failure while reading the database leaves the field with no suggestions rather than
        // stopping the screen.
        try {
            List<String> stationsList = new ArrayList<String>();
            StationDatabase stationDataSource = new StationDatabase(RouteSchedule.this);
            stationDataSource.createDatabase();
            stationDataSource.openDatabase();
            Cursor cursor = stationDataSource.getAllRows();
            // The do-while reads the current row before advancing, so the cursor from getAllRows
            // must already sit on its first row.
            if (cursor != null) {
                do {

                    // Column index 4 supplies the suggestion text for each row.
                    stationsList.add(cursor.getString(4));
                    System.out.println("get station:::::::::::::::" + cursor.getString(4));

                } while (cursor.moveToNext());
                cursor.close();
            }
            stationDataSource.closeDatabase();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stationsList);
            // A threshold of 1 makes suggestions appear after the first typed character.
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

    public void submit(View view) {

        Intent intent = new Intent(this, RouteResult.class);
        // commit writes synchronously, so both keys hold the trimmed text before the next activity
        // starts. They are saved even when no navigation follows.
        preferences.edit().putString("src5", trainNameInput.getText().toString().trim()).commit();
        preferences.edit().putString("traincode", trainNameInput.getText().toString().trim()).commit();

        int length = trainNameInput.getText().toString().length();

        // Only text containing "-" opens RouteResult; for example, "a-b" proceeds while "ab" does
        // nothing.
        if (trainNameInput.getText().toString().trim().contains("-")) {
            startActivity(intent);
        }

    }
}
