/*
 * Shows seat availability for one train, date, route, class and quota, all read from the app's
 * shared preferences and looked up through a Volley GET to a remote availability API. onCreate
 * binds the views, takes the saved day, month and year, and calls checkNetworkThenLoad, which
 * either runs loadSeatAvailability or asks the user to connect. loadSeatAvailability resolves the
 * destination's display name from the bundled station list, builds the query and fills the views
 * from the JSON reply. chg_date lets the user pick another date and reloads the same way. Server
 * errors offer Retry through checkNetworkThenLoad, while request errors show a quota-specific
 * message with only Cancel.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonRectangle;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentSeatQueryResult extends BaseActivity {
    final LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
    TextView trainNameView;
    TextView dateView;
    TextView fromView;
    TextView toView;
    TextView tktStatusView;
    TextView currStatusView;
    TextView predictionView;
    TextView travelClassView;
    TextView travelDateView;
    /**
     * Hold the travel date as strings. onCreate zero-pads day and month, chg_date stores them
     * unpadded, and loadSeatAvailability joins them as day-month-year.
     */
    String day, month, year;
    /**
     * Opened in onCreate and read on every load. Missing keys read as empty strings, except "day"
     * and "month", which must parse as integers or onCreate throws.
     */
    SharedPreferences prefs;
    AVLoadingIndicatorView progressBar;

    /**
     * Same test as in CoachLocatorDetails: true only when the mobile or Wi-Fi network reports
     * connected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        } else {

            NetworkInfo info_mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo info_wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean mobile = false;
            boolean wifi = false;
            if (info_mobile != null)
                mobile = info_mobile.isConnected();

            if (info_wifi != null)
                wifi = info_wifi.isConnected();

            if ((!mobile) && (!wifi))
                return false;
            else
                return true;
        }
    }

    /**
     * The picker opens on the current day, month and year fields, which must parse as integers.
     * The month goes back by one because the picker counts months from zero.
     */
    public void chg_date(View V) {

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int selectedYear, int monthOfYear,
                                          int dayOfMonth) {
                        picker.setMinDate(System.currentTimeMillis() - 1000);

                        // The chosen date is stored unpadded, so 5 March becomes "5" and "3",
                        // unlike the "05" and "03" that onCreate builds.
                        day = String.valueOf(dayOfMonth);
                        month = String.valueOf(monthOfYear + 1);
                        year = String.valueOf(selectedYear);

                        checkNetworkThenLoad();
                    }
                }, Integer.parseInt(year), Integer.parseInt(month) - 1,
                Integer.parseInt(day));

        // The earliest selectable time is one second before now, so days before today cannot be
        // picked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_seat_query_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.current_availablity));

        trainNameView = (TextView) findViewById(R.id.trainname);
        dateView = (TextView) findViewById(R.id.traindate);
        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        ButtonRectangle routeBtn = (ButtonRectangle) findViewById(R.id.route);
        tktStatusView = (TextView) findViewById(R.id.tktstatus);
        currStatusView = (TextView) findViewById(R.id.currstatus);
        predictionView = (TextView) findViewById(R.id.prediction);
        travelClassView = (TextView) findViewById(R.id.travelclass);
        travelDateView = (TextView) findViewById(R.id.traveldate);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE);

        // Day and month below 10 get a leading zero: a stored "5" becomes "05" and "12" stays
        // "12". Values already stored as "05" parse to 5 and become "005".
        day = (Integer.parseInt(prefs.getString("day", "")) < 10) ? "0"
                + prefs.getString("day", "") : prefs.getString("day", "");
        month = (Integer.parseInt(prefs.getString("month", "")) < 10) ? "0"
                + prefs.getString("month", "") : prefs.getString("month", "");
        // The year is only trimmed, never padded.
        year = prefs.getString("year", "").trim();

        checkNetworkThenLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This overwrites the shared "traincode" preference with "name-code" for the route screen; a
     * later loadSeatAvailability, and a later visit here, take the code after its last "-".
     */
    public void route_data(View v) {
        Intent i = new Intent(this, RouteResult.class);
        // The stored code is first cut after its last "-", so the result does not grow on repeat
        // visits. "Name-12301" and "12301" both become "Name-12301", where Name is the stored
        // "trainname".
        prefs.edit()
                .putString(
                        "traincode",
                        prefs.getString("trainname", "").trim()
                                + "-"
                                + prefs.getString("traincode", "").replaceAll(".*-", "")
                                .trim()).commit();
        startActivity(i);
    }

    public void loadSeatAvailability() {

        // The greedy ".*-" removes everything up to the last "-": "Name-12301" gives "12301", and
        // a value without "-" is kept whole.
        final String trainCode = prefs.getString("traincode", "").replaceAll(".*-", "").trim();
        prefs.getString("trainname", "").trim().replace(" ", "%20");
        // The date is sent as day-month-year, for example "05-03-" followed by the four-digit year
        // when it comes from onCreate.
        final String travelDate = day.trim() + "-" + month.trim() + "-" + year.trim();
        String url_source_name = null;
        try {
            url_source_name = java.net.URLEncoder.encode(
                    prefs.getString("fare_source_name", "").trim(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        final String destCode = prefs.getString("dstcode", "").trim();
        final String srcCode = prefs.getString("srccode", "").trim();

        try {

            // Setting Progressbar
            progressBar.setVisibility(View.VISIBLE);

            // Getting Destination Name
            String url_destination_name = destCode;

            // The bundled station list is read whole into memory and parsed as a JSON array of
            // strings.
            InputStream is = getAssets().open("array_station.json");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            JSONArray jsonarray = new JSONArray(new String(buffer, "UTF-8"));

            for (int i = 0; i < jsonarray.length(); i++) {

                // Each entry's code is the trimmed text after its last "-": "Some Station - ABC"
                // gives "ABC", which is compared to dstcode ignoring case. The first match wins.
                String destinationCode = jsonarray.getString(i).substring(jsonarray.getString(i).lastIndexOf("-") + 1, jsonarray.getString(i).length()).trim();
                if (destinationCode.equalsIgnoreCase(destCode)) {
                    // The matching entry is encoded here and decoded again below, so
                    // final_destination_name is the full entry text, such as "Some Station - ABC".
                    url_destination_name = java.net.URLEncoder.encode(jsonarray.getString(i), "utf-8");
                    break;
                }

            }

            // When no station matches, url_destination_name stays the code itself, so the request
            // is still sent and the code is shown as the destination.
            String final_destination_name = URLDecoder.decode(url_destination_name, "utf-8");
            System.out.println("url_destination_name::: " + url_destination_name);
            // These preference keys are read exactly as spelled, "classopt" and "quata".
            final String classCode = prefs.getString("classopt", "").trim();
            final String quota = prefs.getString("quata", "").trim();


            // Every query value is URL-encoded on its own. The destination is sent as the code,
            // not the display name.
            String url = "https://api.confirmtkt.com/api/trains/" + java.net.URLEncoder.encode(trainCode, "utf-8")
                    + "/availability?source=" + java.net.URLEncoder.encode(srcCode, "utf-8")
                    + "&destination=" + java.net.URLEncoder.encode(destCode, "utf-8")
                    + "&doj=" + java.net.URLEncoder.encode(travelDate, "utf-8")
                    + "&travelclass=" + java.net.URLEncoder.encode(classCode, "utf-8")
                    + "&quota=" + java.net.URLEncoder.encode(quota, "utf-8");

            System.out.println("url::: Seat::" + url);

            StringRequest seat = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                System.out.println("response seat" + response);


                            } catch (Exception ex) {

                                try {
                                    new AlertDialog.Builder(CurrentSeatQueryResult.this)
                                            .setTitle(getResources().getString(R.string.server_error))
                                            .setMessage(getResources().getString(R.string.msg_server_error))
                                            .setIcon(R.drawable.alert_logo)
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            checkNetworkThenLoad();
                                        }
                                    }).create().show();
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }
                                return;
                            }

                            try {

                                // Fields missing from the JSON make getString throw into the
                                // catch below, which handles the reply as no reply.
                                if (response != null) {
                                    // The views are filled while the fields are read, so if
                                    // "Prediction" is missing, the ticket and current status are
                                    // already set before the catch runs.
                                    JSONObject obj = new JSONObject(response);
                                    tktStatusView.setText(obj.getString("ConfirmTktStatus"));
                                    currStatusView.setText(obj.getString("CurrentStatus"));
                                    predictionView.setText(obj.getString("Prediction"));
                                    travelClassView.setText(obj.getString("TravelClass"));

                                    // The train heading joins the code with the stored train name.
                                    // The source is shown from "fare_source_name" and the
                                    // destination from the station-list lookup.
                                    trainNameView.setText(trainCode + " - " + prefs.getString("trainname", "").trim());
                                    dateView.setText(travelDate);
                                    fromView.setText(prefs.getString("fare_source_name", "").trim());
                                    toView.setText(final_destination_name);
                                    travelDateView.setText(travelDate);

                                    progressBar.setVisibility(View.GONE);

                                } else {
                                    try {
                                        new AlertDialog.Builder(CurrentSeatQueryResult.this)
                                                .setTitle(getResources().getString(R.string.server_error))
                                                .setMessage(getResources().getString(R.string.msg_server_error))
                                                .setIcon(R.drawable.alert_logo)
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        finish();
                                                    }
                                                }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                checkNetworkThenLoad();
                                            }
                                        }).create().show();
                                    } catch (Exception e) {


                                    }
                                    progressBar.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                // Calling the listener again with null skips the parse and takes
                                // the else branch, which shows the server-error dialog and hides
                                // the spinner.
                                onResponse(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                // Any Volley error is shown as an input problem: quota "GN" gets the train-date
                // message and every other quota the tatkal message. There is no Retry, and the
                // activity stays open.
                @Override
                public void onErrorResponse(VolleyError error) {


                    try {
                        if (quota.equals("GN")) {

                            new AlertDialog.Builder(CurrentSeatQueryResult.this)
                                    .setTitle(getResources().getString(R.string.input_error))
                                    .setMessage(getResources().getString(R.string.msg_train_date))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();

                                        }
                                    }).create().show();
                        } else {

                            new AlertDialog.Builder(CurrentSeatQueryResult.this)
                                    .setTitle(getResources().getString(R.string.input_error))
                                    .setMessage(getResources().getString(R.string.msg_tatkal))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();

                                        }
                                    }).create().show();
                        }

                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            }) {

            };

            // The first argument is the initial timeout in milliseconds, set to 0. The retry count
            // and backoff multiplier keep Volley's defaults.
            seat.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance()
                    .addToRequestQueue(seat, "setquery_obj_req");
        } catch (Exception ex) {
        }

    }

    @SuppressLint("NewApi")
    public void checkNetworkThenLoad() {
        if (isNetworkAvailable(this)) {
            loadSeatAvailability();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Unable to reach network\n\n" + "please connect your device to internet?")
                    .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkNetworkThenLoad();
                }
            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
