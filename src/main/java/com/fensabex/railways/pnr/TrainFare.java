/*
 * Collects a fare query (train, source and destination stations, journey date, class and quota)
 * and starts TrainFareDetails with these values as intent extras. onCreate loads train suggestions
 * from column 4 of StationDatabase and station suggestions from the bundled array_station.json
 * asset. It fills the class and quota spinners with a disabled hint at position 0, prefills the
 * stations from preferences and puts today's date in the date field. onClick opens a date picker
 * that updates the date field and the year/month/day fields, and submit reads those fields. submit
 * starts the next screen only when every check passes.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import database.StationDatabase;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class TrainFare extends BaseActivity implements View.OnClickListener {
    AutoCompleteTextView trainField;
    AutoCompleteTextView srcField, dstField;
    AutoCompleteTextView dateField;
    SharedPreferences prefs;
    /**
     * Display lists with a hint at index 0, so display position n maps to entry n-1 in classValues
     * or quotaValues.
     */
    List<String> classNames = new ArrayList<String>();
    List<String> quotaNames = new ArrayList<String>();
    /**
     * Station names from the asset file, used for both station fields.
     */
    List<String> jsonStations = new ArrayList<String>();

    /**
     * Entries from column 4 of the station database, used as suggestions for the train field.
     */
    List<String> dbStations = new ArrayList<String>();
    /**
     * The last chosen date. month is zero-based, as in Calendar. These are set to today at the end
     * of onCreate and updated by the picker.
     */
    private int year;
    private int month;
    private int day;
    String[] quotaValues;
    String[] classValues;
    Spinner quotaSpinner;
    Spinner classSpinner;

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Registered only on the date field. It opens a picker preset to the stored date, with its
     * minimum set to now minus one second, so today can be chosen but earlier days cannot.
     */
    @Override
    public void onClick(View v) {
        // To show current date in the datepicker
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int monthOfYear, int dayOfMonth) {
                datePicker.setMinDate(System.currentTimeMillis() - 1000);
                day = dayOfMonth;
                month = monthOfYear;
                year = selectedYear;
                // Pads the day and the one-based month to two digits to match the dd-MM-yyyy text
                // set in onCreate. For example, dayOfMonth 5 and monthOfYear 2 give "05-03-"
                // followed by the year.
                dateField.setText((dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : dayOfMonth) + "-" + ((monthOfYear + 1) < 10 ? "0" + String.valueOf((monthOfYear + 1)) : (monthOfYear + 1)) + "-" + (selectedYear));
            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fare);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.fare_details));

        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE);
        trainField = (AutoCompleteTextView) findViewById(R.id.train_no_name);
        trainField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom).
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press within the drawable's width from the right edge clears the field and
                    // consumes the event. For example, width 600 with a 48-pixel drawable clears
                    // on x of 552 or more.
                    if (event.getX() >= (trainField.getWidth() - trainField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        trainField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });
        try {
            // The database is created, then opened, then queried, in that order. Any exception
            // leaves the train suggestions empty without a message.
            StationDatabase db = new StationDatabase(this);
            db.createDatabase();
            db.openDatabase();
            Cursor c = db.fetchAll();
            // Reads the current row first and then advances, stopping once moveToNext returns
            // false.
            if (c != null) {
                do {
                    dbStations.add(c.getString(4));
                    System.out.println("get station:::::::::::::::" + c.getString(4));
                } while (c.moveToNext());
            }
            db.closeDatabase();

            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, dbStations);
            trainField.setThreshold(1);
            trainField.setAdapter(adapter);

        } catch (Exception ignored) {
        }

        classValues = getResources().getStringArray(R.array.class_arrayValues);
        String[] classes = getResources().getStringArray(R.array.class_arrays);

        // Only the first eight class names are added after the hint, so class_arrays must hold at
        // least eight entries; this code is outside any try.
        classNames.add("Select Class");
        classNames.add(classes[0]);
        classNames.add(classes[1]);
        classNames.add(classes[2]);
        classNames.add(classes[3]);
        classNames.add(classes[4]);
        classNames.add(classes[5]);
        classNames.add(classes[6]);
        classNames.add(classes[7]);

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                R.layout.spinner_row_other, R.id.textid, classNames) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.textid);
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disables the hint row so it cannot be picked from the dropdown.
                return position != 0;
            }

        };
        classSpinner = (Spinner) findViewById(R.id.spinnerclass);
        classSpinner.setAdapter(dataAdapter2);

        quotaValues = getResources().getStringArray(R.array.quota_seat_arrayValues);
        String[] quotas = getResources().getStringArray(R.array.quota_seat_arrays);

        quotaNames.add("Select Quota");
        // Unlike classes, every quota entry is added.
        Collections.addAll(quotaNames, quotas);

        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,
                R.layout.spinner_row_other, R.id.textid, quotaNames) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.textid);
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

        };
        quotaSpinner = (Spinner) findViewById(R.id.spinnerquota);
        quotaSpinner.setAdapter(dataAdapter3);
        // Quota defaults to the first real entry, while class stays on its hint, so the user must
        // pick a class before submit will proceed.
        quotaSpinner.setSelection(1);

        srcField = (AutoCompleteTextView) findViewById(R.id.src);
        // Prefills from the "src" and "dst" preference keys, or leaves the field empty when a key
        // is absent.
        srcField.setText(prefs.getString("src", ""));
        srcField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (srcField.getWidth() - srcField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        srcField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        dstField = (AutoCompleteTextView) findViewById(R.id.dst);
        dstField.setText(prefs.getString("dst", ""));
        dstField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (dstField.getWidth() - dstField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        dstField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });


        dateField = (AutoCompleteTextView) findViewById(R.id.date);

        // The English locale keeps the digits and format the same as the picker's own text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String today = dateFormat.format(new Date());
        dateField.setText(today);

        dateField.setOnClickListener(this);

        String json = null;
        try {
            InputStream is = getAssets().open("array_station.json");
            // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8.
            // Any failure, including bad JSON, leaves both station fields without suggestions.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            JSONArray jsonarray = new JSONArray(json);

            for (int i = 0; i < jsonarray.length(); i++) {
                jsonStations.add(jsonarray.getString(i));
            }

            // A single adapter serves both station fields; each suggests after one typed
            // character.
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, jsonStations);
            srcField.setThreshold(1);
            srcField.setAdapter(adapter);
            dstField.setThreshold(1);
            dstField.setAdapter(adapter);

        } catch (Exception ignored) {
        }

        // Seeds the stored date with today, which is also the picker's starting point until the
        // user picks a date.
        Calendar c = Calendar.getInstance();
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

    /**
     * Does nothing, and shows no message, unless the train text contains a hyphen, both station
     * texts are at least two characters long and contain a hyphen, and both spinners are off their
     * hint.
     */
    public void submit(View v) {
        String name = trainField.getText().toString().trim();
        if (name.trim().isEmpty())
            return;
        try {
            if (name.contains("-") && srcField.getText().toString().length() >= 2 && dstField.getText().toString().length() >= 2 &&
                    srcField.getText().toString().trim().contains("-") && dstField.getText().toString().trim().contains("-")
                    && classSpinner.getSelectedItemPosition() >= 1 &&
                    quotaSpinner.getSelectedItemPosition() >= 1) {
                Intent myIntent = new Intent(TrainFare.this, TrainFareDetails.class);
                myIntent.putExtra("train_name_no", name.trim());
                myIntent.putExtra("src", srcField.getText().toString().trim());
                myIntent.putExtra("dst", dstField.getText().toString().trim());
                // dmy is reused for day, then month, then year. "ZZ" is sent for all three when
                // the date field is empty.
                String dmy = "ZZ";
                int mth;

                if (dateField.getText().toString().trim().length() > 0) {
                    dmy = String.valueOf(day);
                    myIntent.putExtra("day", dmy);
                    // Converts the zero-based month to one-based without padding; for example, 2
                    // becomes "3", unlike the padded text shown in the field.
                    mth = month + 1;
                    dmy = String.valueOf(mth);
                    myIntent.putExtra("month", dmy);
                    dmy = String.valueOf(year);
                } else {
                    dmy = "ZZ";
                    myIntent.putExtra("day", dmy);
                    myIntent.putExtra("month", dmy);
                }
                // Holds the year when a date is present, or "ZZ" otherwise.
                myIntent.putExtra("year", dmy);

                // Subtracting one undoes the hint offset; for example, display position 1 sends
                // classValues[0].
                myIntent.putExtra("class", classValues[classSpinner.getSelectedItemPosition() - 1]);
                myIntent.putExtra("quota", quotaValues[quotaSpinner.getSelectedItemPosition() - 1]);

                startActivity(myIntent);
            }
        } catch (Exception ignored) {
        }
    }
}
