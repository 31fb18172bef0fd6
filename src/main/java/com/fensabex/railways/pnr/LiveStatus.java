/*
 * Collects a station name for a live-status query, with autocomplete suggestions loaded once from
 * StationDatabase. submit checks the text and starts LiveStatusResult with it under "src". The
 * text is always saved to preferences under "src5", and onCreate puts it back into the field, so
 * the last entry reappears on the next visit. The touch listener clears the field when the
 * right-hand drawable is tapped.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorlabex.livetrainstatus.app.R;

import database.StationDatabase;

import java.util.ArrayList;
import java.util.List;

public class LiveStatus extends BaseActivity {
    /**
     * Suggestion list for the adapter, filled once in onCreate from column index 4 of the station
     * cursor.
     */
    List<String> stationNames = new ArrayList<>();
    AutoCompleteTextView stationInput;
    SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        // RESULT_OK is set, so the caller always sees success when this screen is left with
        // back.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.livestatus);

        LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        this.preferences = this.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.live_status1));
        preferences = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
        stationInput = (AutoCompleteTextView) this.findViewById(R.id.livestatus);
        // Restores the text that submit last saved; the field is empty when nothing has been saved
        // yet.
        stationInput.setText(preferences.getString("src5", ""));
        stationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                // a touch on the right-hand drawable clears the text
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Assumes a right compound drawable is set; index 2 of getCompoundDrawables()
                    // is the right-hand slot. The hit area is measured from the field's own
                    // width, as getX() is view-relative.
                    if (event.getX() >= (stationInput.getWidth() - stationInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        stationInput.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });


        // The database must be created and then opened before it is queried. If any step throws,
        // the catch ends loading and no adapter is set, so the field gives no suggestions.
        try {
            StationDatabase dmOpenHelper = new StationDatabase(LiveStatus.this);
            dmOpenHelper.createDatabase();
            dmOpenHelper.openDatabase();
            Cursor currentCursor = dmOpenHelper.getAllStations();
            if (currentCursor != null) {
                // A do-while reads the current row before moveToNext, so the cursor must already
                // sit on its first row when returned. A null cursor skips loading altogether.
                do {
                    stationNames.add(currentCursor.getString(4));
                    System.out.println("get station:::::::::::::::" + currentCursor.getString(4));

                } while (currentCursor.moveToNext());
                currentCursor.close();
            }
            dmOpenHelper.closeDatabase();
            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                    stationNames);
            // A threshold of 1 shows suggestions once a single character has been typed.
            stationInput.setThreshold(1);

            stationInput.setAdapter(adapter);
        }

        catch (Exception ex) {
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts LiveStatusResult only when the text has at least 2 characters and contains "-" after
     * trimming. For example, "AB-C" passes, while "ABC" or "-" does nothing.
     */
    public void submit(View v) {
        try {
            Intent i = new Intent(LiveStatus.this,
                    LiveStatusResult.class);
            if (stationInput.getText().toString().length() < 2
                    || !stationInput.getText().toString().trim().contains("-")) {
            } else {
                i.putExtra("src",
                        stationInput.getText().toString());
                startActivity(i);
            }
        }

        catch (Exception ex) {
        }
        // Runs after the try, whether or not the input passed the check, so even rejected text is
        // restored next time.
        preferences.edit().putString("src5", stationInput.getText().toString()).commit();

    }




}
