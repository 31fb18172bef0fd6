/*
 * Fetches a train's schedule by posting a form to a railway web server, parses the returned HTML
 * table with jsoup and shows one row per stop in a ListView. onCreate prepares the shared
 * scheduleRows list and calls loadSchedule. loadSchedule checks connectivity and either shows a
 * dialog offering another try or starts a ScheduleFetchTask. That task clears the rows and shows
 * the spinner before it runs, fills scheduleRows on a background thread, and back on the main
 * thread either shows a server-error dialog with Retry or hands the rows to TrainListAdapter. The
 * train name comes from the launching Intent's "trainname" extra.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RouteScheduleResult extends BaseActivity {

    ListView listView;
    Element scheduleTable;
    List<HashMap<String, String>> scheduleRows;
    AVLoadingIndicatorView progressBar;

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected, and false for a
     * null context or a missing connectivity service. Only these two types are queried, so a
     * device connected any other way counts as offline.
     */
    public static final boolean isNetworkAvailable(Context c) {
        if (c == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {

            return false;
        } else {
            NetworkInfo networkInfo_MOBILE = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo networkInfo_WIFI = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean isConnectedMobile;
            boolean isConnectedWifi;

            if (networkInfo_MOBILE != null) {
                isConnectedMobile = networkInfo_MOBILE.isConnected();
            } else {
                isConnectedMobile = false;
            }

            if (networkInfo_WIFI != null) {
                isConnectedWifi = networkInfo_WIFI.isConnected();
            } else {
                isConnectedWifi = false;
            }

            return (isConnectedMobile || isConnectedWifi);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainschedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources()
                .getString(R.string.route_details));


        LinearLayout ll = (LinearLayout)findViewById(R.id.ll1);

        listView = (ListView) findViewById(R.id.list);
        progressBar = (AVLoadingIndicatorView)findViewById(R.id.progressBar1);

        SharedPreferences preferences = getSharedPreferences(
                "com.dorlabex.livetrainstatus.app", MODE_PRIVATE);

        // The list must exist before loadSchedule runs, because the task's onPreExecute clears it.
        scheduleRows = new ArrayList<HashMap<String, String>>();

        loadSchedule();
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

    @SuppressLint("NewApi")
    public void loadSchedule() {
        // The offline dialog cannot be dismissed with back: "Yes" calls loadSchedule again, which
        // checks the network again and may show the dialog once more, and "No" closes the screen.
        if (!isNetworkAvailable(this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog
                    .setMessage(
                            "Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    loadSchedule();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });

            alertDialog.create().show();

        } else {

            // Before Honeycomb, execute already ran tasks in parallel. Later versions need
            // executeOnExecutor with the thread pool so this fetch is not queued behind other
            // AsyncTasks. The "" argument is not read by doInBackground.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new ScheduleFetchTask().execute();
            else
                new ScheduleFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }

    public class ScheduleFetchTask extends AsyncTask<String, Integer, String> {
        /**
         * A new flag exists for each task instance; doInBackground sets it on any parse failure,
         * and onPostExecute reads it to choose between the error dialog and the list.
         */
        boolean failed = false;

        @Override
        protected String doInBackground(String... params) {

            Element doc = null;

            // If the request throws, doc stays null; the parse block below then fails too and sets
            // failed, so network and parse errors end in the same dialog.
            try {
                Connection conn = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi");

                conn.header("Host", "www.indianrail.gov.in");
                conn.header("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1");
                conn.header("Accept",
                        "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                conn.header("Accept-Language", "en-us,en;q=0.5");
                conn.header("Accept-Encoding", "gzip, deflate");
                conn.header("Connection", "keep-alive");
                conn.header("Content-Type", "application/x-www-form-urlencoded");
                conn.referrer("http://www.indianrail.gov.in/train_Schedule.html");
                // The request gives up after 15000 ms, that is, 15 seconds.
                conn.timeout(15000);

                Intent intent = getIntent();
                String trainno = intent.getStringExtra("trainname");

                // The form posts the train name along with the value of the submit button.
                conn.data("lccp_trnname", trainno);
                conn.data("getIt", "Get Schedule");
                doc = conn.post();

            } catch (Exception e) {
            }

            try {
                // Takes the first table with class table_border_both; when there is none, get(0)
                // throws and the catch marks the fetch as failed.
                scheduleTable = doc.select("table.table_border_both").get(0);
                if (scheduleTable == null) {
                    failed = true;
                    return null;
                }

                Iterator<Element> rowIterator = scheduleTable.select("tr")
                        .iterator();
                int row_count = 0;
                while (rowIterator.hasNext()) {
                    Element row = rowIterator.next();
                    Iterator<Element> data = row.select("td").iterator();

                    // The first two rows of the table are skipped as headers; the counter stops
                    // mattering after that.
                    if (row_count < 2) {
                        row_count++;
                        continue;
                    }

                    int td_count = 0;
                    HashMap<String, String> scheduleRow = new HashMap<String, String>();
                    String temp = null;
                    String fromCode = null, toCode = null;
                    while (data.hasNext()) {
                        Element d = data.next();
                        // The post-increment makes the switch see each cell's 1-based position.
                        // For cells A B C D E F: A goes to temp; B (2) gives stationname "A B"; C
                        // (3) is kept as fromCode; D (4) gives from "D C"; E (5) is kept as
                        // toCode; F (6) gives to "F E". Any cells after the sixth are ignored.
                        if (td_count++ == 0)
                            temp = d.text();
                        else
                            switch (td_count) {
                                case 3:
                                    fromCode = d.text();
                                    break;

                                case 4:
                                    scheduleRow.put("from", d.text() + " " + fromCode);
                                    break;

                                case 5:
                                    toCode = d.text();
                                    break;

                                case 6:
                                    scheduleRow.put("to", d.text() + " " + toCode);
                                    break;
                                case 2:
                                    scheduleRow.put("stationname", temp + " " + d.text().toString());
                                    break;
                            }
                    }

                    // Every data row is added, even a short one, which then lacks some of the
                    // keys.
                    scheduleRows.add(scheduleRow);
                }
            } catch (Exception e) {
                // Rows parsed before the exception stay in scheduleRows; onPreExecute removes them
                // when a new fetch starts.
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Any exception while building the dialog or the adapter is swallowed, and that also
            // skips hiding the spinner.
            try {
                // Retry starts a new fetch, which empties scheduleRows before it fills it again.
                if (failed) {
                    new AlertDialog.Builder(RouteScheduleResult.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadSchedule();
                        }
                    }).create().show();
                } else {
                    // The adapter is given scheduleRows, the list that the task filled.
                    TrainListAdapter adapter = new TrainListAdapter(
                            RouteScheduleResult.this, scheduleRows);
                    Log.i("BEFORE",
                            "<<------------- Before SetAdapter-------------->>");
                    listView.setAdapter(adapter);
                    Log.i("AFTER",
                            "<<------------- After SetAdapter-------------->>");
                }
                // The spinner is hidden after either branch, error or success.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rows left by an earlier, failed fetch are dropped before this one adds its own.
            scheduleRows.clear();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
