/*
 * Sets up a station search screen: it colours the status bar, shows a toolbar with an Up arrow,
 * and fills an autocomplete field with every station from StationDatabase as "name - code". A
 * touch on the field's right-hand drawable clears it, and submit starts StationStatusResult with
 * the typed text as the extra "src" once that text holds a dash.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorlabex.livetrainstatus.app.R;

import database.StationDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick a station with autocomplete and opens StationStatusResult with it as
 * "NAME - CODE".
 */
public class StationStatus extends BaseActivity {
    List<String> stationNames = new ArrayList<>();
    AutoCompleteTextView stationInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.stationstatus);

        // The status bar colour can only be set from Lollipop on; the translucent flag must be
        // cleared and the system-bar flag added for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar above, so these calls
        // depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.station_status1));
        stationInput = (AutoCompleteTextView) this.findViewById(R.id.stationstatus);
        stationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand one; the layout must set it, or this entry is null.
                final int DRAWABLE_RIGHT = 2;

                // a touch on the right-hand drawable clears the text
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A hit is a touch within the drawable's width of the right edge: in a field
                    // 600 pixels wide with a 48-pixel icon, any x of 552 or more clears the text.
                    if (event.getX() >= (stationInput.getWidth() - stationInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        stationInput.getText().clear();
                        // Returning true consumes the touch, so the field does not go on to handle
                        // it.
                        return true;
                    }
                }
                return false;
            }
        });

        try {
            StationDatabase dmOpenHelper = new StationDatabase(StationStatus.this);
            // createDatabase builds the tables from the assets on first run; openDatabase must
            // follow, because getStations reads through the handle it sets.
            dmOpenHelper.createDatabase();
            dmOpenHelper.openDatabase();
            for (HashMap<String, String> station : dmOpenHelper.getStations()) {
                // A station named NEW DELHI with code NDLS becomes "NEW DELHI - NDLS", the form
                // that submit and the result screen rely on.
                stationNames.add(station.get("name") + " - " + station.get("code"));
            }
            // The strings are copied out before closing, so the adapter needs no open database.
            dmOpenHelper.closeDatabase();
            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                    stationNames);
            // Suggestions appear from the first typed character.
            stationInput.setThreshold(1);

            stationInput.setAdapter(adapter);
        }

        catch (Exception ex) {
        }
    }

    public void submit(View v) {
        // As on the live status screen, only text holding the "-" of a suggestion is sent; the
        // result screen reads the code after it.
        if (stationInput.getText().toString().trim().contains("-")) {
            Intent i = new Intent(StationStatus.this, StationStatusResult.class);
            // The untrimmed text is sent, so spaces around it reach the result screen.
            i.putExtra("src", stationInput.getText().toString());
            startActivity(i);
        }
    }
}
