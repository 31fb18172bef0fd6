/*
 * Shows one train's first and last stations and its coach order, fetched as JSON for the train
 * number passed in the "coach_no" extra, with "coach_name" supplying the heading text. onCreate
 * binds the views and calls loadSchedule, which either asks the user to connect (Yes retries, No
 * closes the screen) or starts a ScheduleTask. The task's onPreExecute derives the heading and
 * shows the shared progress dialog. Its onPostExecute builds a Volley GET, stores it in
 * coachPositionRequest so onDestroy can cancel it, and queues it. Every failure path hides the
 * dialog and offers Retry, which re-enters loadSchedule with a fresh task, or Cancel, which
 * finishes the activity.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachLocatorDetails extends BaseActivity {

    /**
     * Both start as the text "null" but onCreate replaces them with the intent extras, which are
     * null when an extra is absent.
     */
    String coachNo = "null";
    String coachName = "null";
    TextView titleView;
    TextView fromView;
    TextView toView;
    ListView coachListView;
    /**
     * Created once in onCreate; showProgress and hideProgress check isShowing first, so repeated
     * calls add nothing, and both need onCreate to have run.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the latest request; each ScheduleTask overwrites it, so onDestroy cancels just
     * the most recent one.
     */
    private StringRequest coachPositionRequest;

    /**
     * Counts the device as online only if the mobile or Wi-Fi network reports connected; any other
     * transport, or a null manager or info, yields false.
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

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The views must be bound before loadSchedule, because the response listener writes straight
     * into them, and the progress dialog must exist before onPreExecute shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_locator_details);
        coachNo = getIntent().getStringExtra("coach_no");
        coachName = getIntent().getStringExtra("coach_name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        // The toolbar title is the raw train number, while the heading inside the layout comes
        // from coachName.
        getSupportActionBar().setTitle(coachNo);
        progressDialog = new ProgressDialog(this);

        titleView = (TextView) findViewById(R.id.coach_title);
        fromView = (TextView) findViewById(R.id.coach_from);
        toView = (TextView) findViewById(R.id.coach_to);
        coachListView = (ListView) findViewById(R.id.coach_list_view);

        loadSchedule();
    }

    @Override
    protected void onDestroy() {
        // A schedule still loading is dropped with the screen, and its progress dialog closed.
        if (coachPositionRequest != null) coachPositionRequest.cancel();
        hideProgress();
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

    public void loadSchedule() {

        // The alert is not cancelable, so the user must choose: Yes calls loadSchedule again,
        // which repeats this check, and No finishes the activity.
        if (!isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Unable to reach network\n\n" + "please connect your device to internet?")
                    .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loadSchedule();
                }
            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new ScheduleTask().execute();
        }

    }

    /**
     * Each task owns its coach list and station strings, so a retry starts from empty results
     * instead of adding to an earlier attempt's list.
     */
    private class ScheduleTask extends AsyncTask<String, Integer, String> {
        ArrayList<String> coaches = new ArrayList<String>();
        String trainName = "";
        String fromStation = "";
        String toStation = "";

        @Override
        protected String doInBackground(String... params) {
            // The background step does no work; the request is only built and queued in
            // onPostExecute on the UI thread, and Volley performs the network call off the main
            // thread.
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The train number is URL-encoded into the query; a null coachNo makes encode
                // throw, which lands in the outer catch and its error dialog.
                coachPositionRequest = new StringRequest(
                        Request.Method.GET,
                        "https://trainschedule.example/api/newtrainschedule?trainNum="
                                + java.net.URLEncoder.encode(coachNo, "utf-8"),
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("scheduleData");
                                    // Only the first entry sets fromStation and only the last sets
                                    // toStation. With one entry the i == 0 branch wins, so
                                    // toStation stays "". An empty array leaves both "".
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (i == 0) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            fromStation = obj.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
                                        } else if (i == jsonArray.length() - 1) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            toStation = obj.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
                                        }
                                    }
                                    // Non-ASCII characters become spaces and the text is cut at
                                    // each run of three spaces. For example, "ENG   SLR   S1"
                                    // gives "ENG", "SLR" and "S1".
                                    String[] coachArray = jsonObject
                                            .getString("coachPosition")
                                            .replaceAll("[^\\p{ASCII}]", " ")
                                            .split("   ");
                                    for (int i = 0; i < coachArray.length; i++) {
                                        // Empty pieces, such as one before a leading separator,
                                        // are skipped, so only real coach labels reach the
                                        // adapter.
                                        if (coachArray[i].isEmpty()
                                                || coachArray[i].equals("")) {
                                        } else {
                                            coaches.add(coachArray[i]);
                                        }
                                    }

                                    // The heading is the trainName computed in onPreExecute, not
                                    // the train number used in the request.
                                    titleView.setText(trainName.trim());
                                    fromView.setText(fromStation.trim());
                                    toView.setText(toStation.trim());
                                    // A reply that parses but holds no coaches is handled like a
                                    // server error, with the same Retry and Cancel dialog.
                                    if (coaches.size() > 0) {
                                        BaseAdapter coachLocationAdapter = new CoachLocationAdapter(
                                                CoachLocatorDetails.this, coaches);
                                        coachListView.setAdapter(coachLocationAdapter);
                                        coachLocationAdapter.notifyDataSetChanged();
                                        hideProgress();
                                    } else {
                                        hideProgress();
                                        new AlertDialog.Builder(CoachLocatorDetails.this)
                                                .setTitle(getResources().getString(R.string.server_error))
                                                .setMessage(getResources().getString(R.string.msg_server_error))
                                                .setIcon(R.drawable.alert_logo)
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        finish();
                                                    }
                                                }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                loadSchedule();
                                            }
                                        }).create().show();
                                    }
                                } catch (Exception e) {
                                    hideProgress();
                                    new AlertDialog.Builder(CoachLocatorDetails.this)
                                            .setTitle(getResources().getString(R.string.server_error))
                                            .setMessage(getResources().getString(R.string.msg_server_error))
                                            .setIcon(R.drawable.alert_logo)
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            loadSchedule();
                                        }
                                    }).create().show();
                                }

                            }
                        }, new Response.ErrorListener() {

                    // Network and HTTP failures reported by Volley get the same Retry and Cancel
                    // dialog; an exception while showing it is ignored.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            hideProgress();
                            new AlertDialog.Builder(CoachLocatorDetails.this)
                                    .setTitle(getResources().getString(R.string.server_error))
                                    .setMessage(getResources().getString(R.string.msg_server_error))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    loadSchedule();
                                }
                            }).create().show();
                        } catch (Exception ex) {
                        }
                    }
                });
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(coachPositionRequest, "cancelled_obj_req");
            } catch (Exception e) {
                // Reached when the request cannot be built or queued; the user gets the same
                // choices as for a server error.
                hideProgress();
                new AlertDialog.Builder(CoachLocatorDetails.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setIcon(R.drawable.alert_logo)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        loadSchedule();
                    }
                }).create().show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The heading is coachName up to its last "-": "Express Name-12301" gives "Express
            // Name". With no "-", lastIndexOf returns -1, substring throws and the whole coachName
            // is used.
            try {
                trainName = coachName.substring(0,
                        coachName.lastIndexOf("-"));
            } catch (Exception e) {
                trainName = coachName;
            }
            progressDialog.setTitle(getResources().getString(R.string.please_wait));
            progressDialog.setMessage(getResources().getString(R.string.loading_data));
            // The dialog cannot be dismissed by the user, so only hideProgress on one of the
            // callback paths, or onDestroy, closes it.
            progressDialog.setCancelable(false);
            showProgress();
        }
    }

}
