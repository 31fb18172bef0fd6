/*
 * Looks up the platform a train uses at a chosen station. onCreate restores the last entry, loads
 * autocomplete suggestions from StationDatabase, and hides the station spinner and details panel.
 * submit_train_no takes the number after the last '-' of the entry and calls fetchTrainSchedule,
 * which checks connectivity and starts a ScheduleTask. The task enqueues a Volley GET whose
 * response fills the spinner with a placeholder followed by each stop, and picking a stop shows
 * its platform. The progress dialog, the pending request and the entry fields are shared between
 * the activity and the task's callbacks, and every failure path ends in a dialog offering Retry or
 * Cancel.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;

import database.StationDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformEnquiry extends BaseActivity {

    /**
     * Trimmed text of the entry field at the last submit. The spinner listener later cuts the
     * route title out of it.
     */
    String trainInput;
    /**
     * The text after the last '-' of trainInput, used in the request URL and in the result
     * sentence.
     */
    String trainNumber;
    AutoCompleteTextView trainNumberField;
    Spinner stationSpinner;
    List<String> trainNumberSuggestions = new ArrayList<>();
    String selectedPlatform, selectedTrainNumber;
    SharedPreferences preferences;
    /**
     * Created in onCreate, before any show or hide, and shared by the activity and ScheduleTask.
     */
    private ProgressDialog progressDialog;
    /**
     * The last enqueued schedule request, kept so onDestroy can cancel it.
     */
    private StringRequest scheduleRequest;
    LinearLayout platformDetailsLayout;

    /**
     * Only the mobile and Wi-Fi networks are asked, so a connection over any other network type
     * alone yields false. A null context or a missing ConnectivityManager also gives false.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobilePresent = false, isWifiPresent = false;
        if (mobile != null)
            isMobilePresent = mobile.isConnected();
        if (wifi != null)
            isWifiPresent = wifi.isConnected();
        return isMobilePresent || (isWifiPresent);
    }

    private void hideProgress() {
        // The isShowing checks let hide and show be called repeatedly from the several paths that
        // use them without dismissing or showing twice.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so that it is the one delivered to the
        // caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        finish();
        return;
    }

    /**
     * Called when the activity is first created.
     */

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_enquiry);
        // Initializing Toolbar and setting it as the actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.platform_enquiry));
        progressDialog = new ProgressDialog(this);
        preferences = getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE);
        stationSpinner = (Spinner) findViewById(R.id.pe_train_stations);
        // The spinner and details panel stay hidden until a schedule arrives and a stop is picked.
        stationSpinner.setVisibility(View.GONE);
        platformDetailsLayout = (LinearLayout) findViewById(R.id.platform_details);
        platformDetailsLayout.setVisibility(View.GONE);

        // Get The AutoCompleteTextView View Reference
        trainNumberField = (AutoCompleteTextView) findViewById(R.id.pe_train_no);

        // restore the last entered train
        String lastTrain = preferences.getString("src_platform", "");

        // Restores the last submitted text, which is empty on first use.
        trainNumberField.setText(lastTrain);

        trainNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap clears the text only when it lands in the rightmost strip as wide as
                    // the right compound drawable. With a field 400 px wide and a 48 px drawable,
                    // touches at x ≥ 352 clear the text and consume the event. This relies on the
                    // layout giving the field a right-hand drawable.
                    if (event.getX() < (trainNumberField.getWidth() - trainNumberField.getCompoundDrawables()[2].getBounds().width())) {
                        return false;
                    } else {
                        trainNumberField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        try {
            // Get Suggestion data from StationDatabase
            StationDatabase stationDBInstance = new StationDatabase(this);
            stationDBInstance.createDatabase();
            stationDBInstance.openDatabase();
            Cursor allStations = stationDBInstance.queryStations();
            if (allStations != null) { // traverse Cursor and save data to List
                // The do-while reads column 4 before moving, so it relies on the cursor already
                // sitting on its first row.
                do {
                    trainNumberSuggestions.add(allStations.getString(4));
                } while (allStations.moveToNext());
                allStations.close();
            }
            stationDBInstance.close();
            // Reached only when the whole query succeeded. Any exception is swallowed and leaves
            // the field without suggestions.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, trainNumberSuggestions);
            // Suggestions start after one typed character.
            trainNumberField.setThreshold(1);
            trainNumberField.setAdapter(adapter);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // A schedule still loading is dropped with the screen, and its progress dialog closed.
        if (scheduleRequest != null) scheduleRequest.cancel();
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


    // Called to send the parameters after click the Button
    public void submit_train_no(View v) {
        // The entry is expected as text, a '-', then the number. For "Some Express - 12345" the
        // number becomes "12345"; an entry without a '-' fetches nothing.
        trainInput = trainNumberField.getText().toString().trim();
        System.out.println("Coach Name::: " + trainInput);

        if (!trainInput.trim().isEmpty()) {
            if (trainInput.contains("-")) {
                trainNumber = trainInput.substring(trainInput.lastIndexOf("-") + 1, trainInput.length()).trim();
                System.out.println("Coach Number::: " + trainNumber.trim());
                fetchTrainSchedule();
            }
        }
        // The raw field text is saved on every submit, even one that fetched nothing. commit
        // writes synchronously.
        preferences.edit().putString("src_platform", trainNumberField.getText().toString()).commit();
    }

    public void fetchTrainSchedule() {
        // When offline, Yes re-runs this method, which shows the dialog again if the device is
        // still offline; No closes the screen.
        if (!isNetworkAvailable(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\n" + "please connect your device to internet?").setCancelable(false).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            fetchTrainSchedule();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {

            // From HONEYCOMB on, the task runs on the thread pool instead of the default serial
            // executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ScheduleTask().execute();
            }
        }
    }

    /**
     * Each fetch builds a new task, so the lists and labels below start fresh for every request.
     */
    private class ScheduleTask extends AsyncTask<Void, Void, Void> {
        /**
         * onPreExecute puts a "Select Station" placeholder in stationNames before the stops, so
         * spinner position p matches platforms index p-1.
         */
        private ArrayList<String> stationNames = new ArrayList<String>();
        private ArrayList<String> platforms = new ArrayList<String>();
        boolean hasError = false;
        /**
         * These defaults stay when the response lacks the matching entries. For a one-stop
         * schedule, lastStation stays empty because index 0 takes the first branch.
         */
        String routeTitle = "No Data Available", fromStation = "", toStation = "", firstStation = "", lastStation = "";
        TextView titleLabel, fromLabel, toLabel, trainNameLabel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stationNames.add("Select Station");
            progressDialog.setTitle(getResources().getString(R.string.loading_data));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // The dialog cannot be cancelled, so the user waits until a response, an error or a
            // failure hides it.
            progressDialog.setCancelable(false);
            showProgress();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // doInBackground only builds and enqueues the request. The listeners run later,
                // when Volley delivers, while onPostExecute follows straight after enqueueing.
                StringRequest req = new StringRequest(Request.Method.GET, "http://railapi.example/api/newtrainschedule?trainNum=" + trainNumber, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray arr = jObject.getJSONArray("scheduleData");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                // Non-ASCII characters are removed from station names before
                                // display.
                                stationNames.add(obj.getString("stationName").replaceAll("[^\\p{ASCII}]", ""));
                                platforms.add(obj.getString("platform"));
                                // For three stops, index 0 sets firstStation and index 2 sets
                                // lastStation; the middle stop only fills the lists.
                                if (i == 0) {
                                    JSONObject i_obj = arr.getJSONObject(i);
                                    firstStation = i_obj.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
                                } else if (i == arr.length() - 1) {
                                    JSONObject i_obj = arr.getJSONObject(i);
                                    lastStation = i_obj.getString("stationName").replaceAll("[^\\p{ASCII}]", "");
                                }
                            }
                            stationSpinner.setVisibility(View.VISIBLE);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PlatformEnquiry.this, R.layout.spinner_item, stationNames);
                            dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                            stationSpinner.setAdapter(dataAdapter);
                            // The progress dialog closes once the spinner has its stops.
                            hideProgress();
                            stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // Picking the placeholder hides the details again.
                                        if (stationNames.get(position).equalsIgnoreCase("Select Station")) {
                                            platformDetailsLayout.setVisibility(View.GONE);

                                        } else {
                                            showProgress();
                                            // Each pick shows the progress dialog for about one
                                            // second, and the timer then hides it.
                                            Timer t = new Timer();
                                            t.schedule(new TimerTask() {
                                                public void run() {
                                                    hideProgress();
                                                }
                                            }, 1000);
                                            selectedTrainNumber = trainNumber;
                                            // The index is offset by one for the placeholder:
                                            // position 3 reads platforms.get(2).
                                            selectedPlatform = platforms.get(position - 1);
                                            platformDetailsLayout.setVisibility(View.VISIBLE);
                                            // Takes the entry text before its last '-'. For "Some
                                            // Express - 12345", the title is "Some Express " with
                                            // its trailing space.
                                            routeTitle = trainInput.substring(0, trainInput.lastIndexOf("-"));
                                            fromStation = firstStation;
                                            toStation = lastStation;
                                            titleLabel = (TextView) findViewById(R.id.platform_details_title);
                                            fromLabel = (TextView) findViewById(R.id.platform_details_from);
                                            toLabel = (TextView) findViewById(R.id.platform_details_to);
                                            trainNameLabel = (TextView) findViewById(R.id.platform_details_trainname);
                                            titleLabel.setText(routeTitle);
                                            fromLabel.setText(fromStation);
                                            toLabel.setText(toStation);
                                            trainNameLabel.setText("Train No. " + selectedTrainNumber + " is expected on Platform No. " + selectedPlatform + " at " + stationNames.get(position));
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        } catch (Exception e) {
                            // Malformed JSON or a missing key lands here. Cancel closes the
                            // screen, and Retry runs fetchTrainSchedule again with the current
                            // trainNumber.
                            hideProgress();
                            new AlertDialog.Builder(PlatformEnquiry.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchTrainSchedule();
                                }
                            }).create().show();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport or HTTP failures get the same choice as a parse failure.
                        hideProgress();
                        try {
                            new AlertDialog.Builder(PlatformEnquiry.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchTrainSchedule();
                                }
                            }).create().show();
                        } catch (Exception e) {

                        }
                    }
                });
                // Stored before enqueueing so that onDestroy can cancel it.
                scheduleRequest = req;
                AppController.getInstance().addToRequestQueue(req, "obj_req");

            } catch (Exception e) {
                hideProgress();
                // A dialog can't be built on this background thread: onPostExecute shows it.
                hasError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Only a failure while building or enqueueing the request sets hasError. Response
                // errors are handled by the listeners above.
                if (hasError) {
                    new AlertDialog.Builder(PlatformEnquiry.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fetchTrainSchedule();
                        }
                    }).create().show();
                }
            } catch (Exception e) {

            }
        }
    }

}
