/*
 * Collects one passenger's details on a form and saves them in the app's shared preferences as a
 * numbered record, then closes. Gender, berth, senior, meal and ID-card fields are filled only
 * through pick-lists opened by tapping them, while name, age and ID number are typed. submit
 * raises a stored passenger counter, then serializes the field values into a list kept under a key
 * built from that counter. Each call therefore adds a new record rather than replacing an earlier
 * one.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import serialization.Serializer;

import java.util.ArrayList;

public class AddPessanger extends BaseActivity {
    /**
     * Same preference file that AddTrainDetails uses; it holds the passenger counter and the
     * serialized records.
     */
    SharedPreferences prefs;
    /**
     * Option arrays shown in the pick-list dialogs. The chosen entry's text is copied unchanged
     * into the matching field, so these labels are exactly what gets stored.
     */
    private CharSequence[] birthOptions = {"No Preference", "LOWER", "MIDDLE", "UPPER", "SIDE LOWER", "SIDE UPPER"};
    private CharSequence[] genderOptions = {"Male", "Female", "TransGender"};
    /**
     * Index 0 is a prompt label but is still a selectable item, so choosing it stores that text as
     * the card type.
     */
    private CharSequence[] idCardOptions = {"Select ID Card Type", "Driving Licence", "Passport", "PAN Card", "Voter ID-Card", "Govt Issued ID-Card", "Student ID-Card", "Bank Passbook", "Credit card with Photo", "Aadhaar ID"};
    private CharSequence[] mealOptions = {"Veg", "Non-Veg"};
    private CharSequence[] seniorOptions = {"No", "Yes"};

    /**
     * Bound in onCreate. submit reads all eight, so it must not run before onCreate has set them.
     */
    private EditText ageField;
    private EditText birthField;
    private EditText cardTypeField;
    private EditText genderField;
    private EditText mealField;
    private EditText nameField;
    private EditText seniorField;
    private EditText idNumberField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pessenger);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_passenger));

        prefs = this.getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE);

        cardTypeField = (EditText) findViewById(R.id.cardtype);
        // Tapping opens a list dialog of idCardOptions, and the tapped index picks the text
        // written back into the field; for example, item 2 writes "Passport". The same pattern
        // repeats for gender, senior, berth and meal below.
        cardTypeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
                builder.setTitle(getResources().getString(R.string.id_card));
                builder.setItems(idCardOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        cardTypeField.setText(idCardOptions[item]);
                        System.out.println("idcard:::::::::" + idCardOptions[item]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        genderField = (EditText) findViewById(R.id.gender);
        genderField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
                builder.setTitle(getResources().getString(R.string.gender));
                builder.setItems(genderOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        genderField.setText(genderOptions[item]);
                        System.out.println("gender:::::::::" + genderOptions[item]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        seniorField = (EditText) findViewById(R.id.senior);
        seniorField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
                builder.setTitle(getResources().getString(R.string.senior));
                builder.setItems(seniorOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        seniorField.setText(seniorOptions[item]);
                        System.out.println("senior:::::::::" + seniorOptions[item]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        birthField = (EditText) findViewById(R.id.birth);
        birthField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
                builder.setTitle(getResources().getString(R.string.birth_pref));
                builder.setItems(birthOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        birthField.setText(birthOptions[item]);
                        System.out.println("birth:::::::::" + birthOptions[item]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        mealField = (EditText) findViewById(R.id.meal);
        mealField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPessanger.this);
                builder.setTitle(getResources().getString(R.string.meal_type1));
                builder.setItems(mealOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mealField.setText(mealOptions[item]);
                        System.out.println("meal:::::::::" + mealOptions[item]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        nameField = (EditText) findViewById(R.id.name);
        ageField = (EditText) findViewById(R.id.age);
        idNumberField = (EditText) findViewById(R.id.idno);

    }

    /**
     * Saves the form as a new passenger record and closes the screen. Fields left empty are stored
     * as empty strings.
     */
    public void submit(View view) {
        String age = ageField.getText().toString().trim();
        // The counter is incremented and committed first, and the new value is then read back both
        // as the record's first element and as the key suffix. For example, a stored count of 2
        // becomes 3 and the record goes under "passenger3". With no stored count, the default 0
        // makes the first record "passenger1".
        prefs.edit().putInt("passenger_count", prefs.getInt("passenger_count", 0) + 1).commit();

        // Fixed element order: counter, name, age, gender, meal, berth, senior, ID card type, ID
        // number. Anything reading a record back has to use these positions.
        ArrayList<String> contents = new ArrayList<String>();
        contents.add(String.valueOf(prefs.getInt("passenger_count", 0)));
        contents.add(nameField.getText().toString().trim());
        contents.add(ageField.getText().toString().trim());
        contents.add(genderField.getText().toString().trim());
        contents.add(mealField.getText().toString().trim());
        contents.add(birthField.getText().toString().trim());
        contents.add(seniorField.getText().toString().trim());
        contents.add(cardTypeField.getText().toString().trim());
        contents.add(idNumberField.getText().toString().trim());

        // If serialization throws, the error is ignored and the screen still closes. The counter
        // stays raised, with no record stored under its key.
        try {
            prefs.edit().putString("passenger" + prefs.getInt("passenger_count", 0), Serializer.serialize(contents)).commit();
        } catch (Exception e) {
        }

        // Returns to the previous screen without setting a result.
        finish();
    }
}
