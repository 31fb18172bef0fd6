/*
 * Collects the booking login. The username is filled in from shared preferences and the password
 * from the static loginPassword, and tapping the icon on the right of the username field clears
 * it. submit saves the username, keeps the password in memory and opens AddTrainDetails.
 * BookTicketResult later reads both values to fill in the site's login form.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

public class BookTicket extends BaseActivity {

    EditText username;
    EditText password;
    SharedPreferences prefs;
    /** The password is kept in memory for this run of the app only, never written to storage. */
    static String loginPassword = "";

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK to the caller, not the default cancelled result, before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ticket);
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));

        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        username.setText(prefs.getString("username", ""));
        password.setText(loginPassword);

        username.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable. With a 400 px wide field and a 48 px icon, a press at x ≥
                // 352 clears the text. The field must have a right drawable, because that array
                // slot is read every time.
                final int COMPOUND_DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (username.getWidth() - username
                            .getCompoundDrawables()[COMPOUND_DRAWABLE_RIGHT].getBounds().width())) {
                        username.getText().clear();
                        return true;
                    }
                }

                return false;
            }
        });

    }

    public void submit(final View view) {

        Intent addPassengers = new Intent(this, AddTrainDetails.class);
        // A password that an earlier version stored is removed.
        prefs.edit().putString("username", username.getText().toString().trim()).remove("password").commit();
        // Trimmed like the username, so spaces typed at either end of the password are dropped.
        loginPassword = password.getText().toString().trim();
        startActivity(addPassengers);

    }

}
