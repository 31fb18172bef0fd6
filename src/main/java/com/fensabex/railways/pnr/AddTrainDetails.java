/*
 * Gathers the journey details for a booking (train, source and destination stations, class, quota
 * and date) and stores them in shared preferences before opening the passenger-selection screen.
 * onCreate restores the last saved train and stations, fills station suggestions from a bundled
 * JSON asset and train suggestions from a local database, and sets the default class and quota. It
 * also shows a warning dialog each time the screen is created. The class and quota pickers keep a
 * display label in the field and a separate code in classCode and quotaCode, taken from parallel
 * resource arrays at the same index. submit checks the three text entries and, only if they pass,
 * writes six preference keys and starts SelectPessenger.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import database.StationDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class AddTrainDetails extends BaseActivity {
    SharedPreferences prefs;
    /**
     * The picker's current day, zero-based month and year. They are set to today near the end of
     * onCreate and updated whenever a date is picked, so the dialog reopens on the last choice.
     */
    private int day;
    Calendar calendar;
    private int month;
    private int year;

    /**
     * Codes saved for class and quota in submit; they differ from the labels shown in the fields.
     */
    String classCode = "";
    String quotaCode = "";
    private CharSequence[] classOptions;
    private CharSequence[] classValues;
    private AutoCompleteTextView dstField;
    private EditText classField;
    private EditText quotaField;
    private CharSequence[] quotaOptions;
    private CharSequence[] quotaValues;
    private AutoCompleteTextView srcField;
    private AutoCompleteTextView trainField;
    private EditText dateField;

    /**
     * Station names read from the asset file, shared by the source and destination suggestion
     * lists.
     */
    List<String> stations = new ArrayList<String>();

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_train_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_details));

        prefs = this.getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE);

        // The label and value arrays are used as pairs by index, so each pair of resource arrays
        // needs the same length and order.
        classOptions = getResources().getStringArray(R.array.class_arrays);
        classValues = getResources().getStringArray(R.array.class_arrayValues);

        quotaOptions = getResources().getStringArray(R.array.quota_seat_arrays);
        quotaValues = getResources().getStringArray(R.array.quota_seat_arrayValues);

        srcField = findViewById(R.id.src);
        // Restores the source saved by a previous submit, or leaves the field empty if there is
        // none.
        srcField.setText(prefs.getString("Irctc_source", ""));
        // Clears the field when a press lands on its right-hand compound drawable, which is index
        // 2 in the left, top, right, bottom array. With a 600 px wide field and a 48 px drawable,
        // a press at x = 560 clears the text, while one at x = 300 falls through to normal
        // editing. Returning true consumes that press, so the field's own handling skips it. The
        // same logic repeats for the destination and train fields.
        srcField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() < srcField.getWidth()
                            - srcField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        return false; // Return false to allow normal editText behavior
                    }
                    // Touch on the right drawable clears the text
                    srcField.getText().clear();
                    return true;
                }
                return false;
            }
        });
        dstField = findViewById(R.id.dst);
        dstField.setText(prefs.getString("Irctc_dest", ""));
        dstField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() < dstField.getWidth()
                            - dstField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        return false; // Return false to allow normal editText behavior
                    }
                    // Touch on the right drawable clears the text
                    dstField.getText().clear();
                    return true;
                }
                return false;
            }
        });

        // Reads the whole asset in one go, sizing the buffer from available(), then parses it as a
        // JSON array of strings. Any error here, such as a missing asset or malformed JSON, is
        // swallowed, and both station fields are left without suggestions.
        try {
            InputStream in = getAssets().open("array_station.json");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            String json = new String(buffer, "UTF-8");
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++){
                stations.add(arr.getString(i));
            }
            // One adapter backs both station fields, so they offer the same list.
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,stations);
            /*Set the number of characters the user must type before the drop down list is show */
            srcField.setThreshold(1);
            /*Set the adapter */
            srcField.setAdapter(adapter);

            /*Set the number of characters the user must type before the drop down list is show */
            dstField.setThreshold(1);
            /*Set the adapter */
            dstField.setAdapter(adapter);
        }catch(Exception e){}

        classField = (EditText) findViewById(R.id.ETclass);
        // Defaults to the entry at index 6 of the class arrays, so those arrays need at least
        // seven items. The quota below defaults to index 0.
        classField.setText(classOptions[6]);
        classCode = (String) classValues[6];
        classField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddTrainDetails.this);
                builder.setTitle(getResources().getString(R.string.select_class));
                // Writes the tapped label to the field and the code at the same index to
                // classCode; for example, item 2 shows classOptions[2] and stores classValues[2].
                builder.setItems(classOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        classField.setText(classOptions[item]);
                        classCode = (String) classValues[item];
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        quotaField = (EditText) findViewById(R.id.quota);
        quotaField.setText(quotaOptions[0]);
        quotaCode = (String) quotaValues[0];
        quotaField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddTrainDetails.this);
                builder.setTitle(getResources().getString(R.string.select_quota));
                builder.setItems(quotaOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        quotaField.setText(quotaOptions[item]);
                        quotaCode = (String) quotaValues[item];
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        trainField = (AutoCompleteTextView) findViewById(R.id.train);
        trainField.setText(prefs.getString("Irctc_trainno", ""));
        trainField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() < trainField.getWidth()
                            - trainField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        return false; // Return false to allow normal editText behavior
                    }
                    // Touch on the right drawable clears the text
                    trainField.getText().clear();
                    return true;
                }
                return false;
            }
        });

        // Builds train suggestions from column 4 of each row the database returns. Any failure
        // leaves the train field without suggestions.
        try {
            List<String> contents = new ArrayList<String>();
            StationDatabase db = new StationDatabase(this);
            // createDatabase and then openDatabase are called, in that order, before reading, and
            // closeDatabase runs once all rows are copied into the list.
            db.createDatabase();
            db.openDatabase();
            Cursor cursor = db.getAllRows();
            if (cursor != null) {
                do {
                    contents.add(cursor.getString(4));
                    System.out.println("get station:::::::::::::::" + cursor.getString(4));
                } while (cursor.moveToNext());
            }
            db.closeDatabase();
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,contents);
            /*Set the number of characters the user must type before the drop down list is show */
            trainField.setThreshold(1);
            /*Set the adapter */
            trainField.setAdapter(adapter);
        }catch(Exception e){}

        dateField = (EditText) findViewById(R.id.date);
        dateField.setText(prefs.getString("Irctc_date", ""));
        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a date picker starting at the stored year, month and day. These are set to
                // today at the end of onCreate, before any tap can happen.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddTrainDetails.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        view.setMinDate(System.currentTimeMillis() - 1000);
                        // Stores the choice so the next opening starts there, and writes it as
                        // day-month-year with the zero-based month shifted up by one. For example,
                        // dayOfMonth 5 and monthOfYear 0 give "5-1-" followed by the year.
                        day = dayOfMonth;
                        month = monthOfYear;
                        AddTrainDetails.this.year = year;
                        dateField.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, year, month, day);
                // The minimum is now minus one second, so today stays selectable while earlier
                // days are disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Replaces the date restored from preferences above, so the field opens showing today in
        // the same day-month-year form.
        dateField.setText(day + "-" + (month + 1) + "-" + year);

        androidx.appcompat.app.AlertDialog.Builder alertDialog;
        // From Lollipop on, the dialog uses the platform material alert theme; older versions use
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new androidx.appcompat.app.AlertDialog.Builder(AddTrainDetails.this, android.R.style.ThemeOverlay_Material_Dialog_Alert);
        } else {
            alertDialog = new androidx.appcompat.app.AlertDialog.Builder(AddTrainDetails.this);
        }
        alertDialog.setTitle(getResources().getString(R.string.warning));
        alertDialog.setMessage(getResources().getString(R.string.msg_search_train));
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // Shown every time onCreate runs; its only button just dismisses it.
        alertDialog.show();

    }

    /**
     * Returns silently when source, destination or train is shorter than 2 characters or lacks a
     * "-"; for example, "AB" fails while "A-B" passes. The length and dash checks use the
     * untrimmed text, while the saved values are trimmed. On success it saves the three entries,
     * the class and quota codes and the date, then opens SelectPessenger.
     */
    public void submit(View view) {
        if (srcField.getText().toString().length() < 2 || dstField.getText().toString().length() < 2 || trainField.getText().toString().length() < 2 || !srcField.getText().toString().contains("-") || !dstField.getText().toString().contains("-") || !trainField.getText().toString().contains("-")) {
            return;
        } else {

            // Each key is committed separately, so the six writes are not applied as one unit.
            prefs.edit().putString("Irctc_trainno", trainField.getText().toString().trim()).commit();
            prefs.edit().putString("Irctc_source", srcField.getText().toString().trim()).commit();
            prefs.edit().putString("Irctc_dest", dstField.getText().toString().trim()).commit();
            prefs.edit().putString("Irctc_class", classCode).commit();
            prefs.edit().putString("Irctc_quota", quotaCode).commit();
            prefs.edit().putString("Irctc_date", dateField.getText().toString().trim()).commit();

            System.out.println("class name:::::::::" + prefs.getString("Irctc_class", ""));
            System.out.println("class quota:::::::::" + prefs.getString("Irctc_quota", ""));

            startActivity(new Intent(this, SelectPessenger.class));
        }
    }
}
