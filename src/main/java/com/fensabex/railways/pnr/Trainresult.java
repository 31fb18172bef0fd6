/*
 * Finds trains between two stations and lists them with sorting and text filtering. onCreate
 * splits the "src" and "dst" extras into display names and query codes, reads day and month from
 * preferences, then calls fetchTrains, which checks connectivity and starts FetchTrainsTask. The
 * task fetches JSON in the background and appends parsed rows to trainList. onPostExecute then
 * builds TrainResultAdapter2 over that same list and only afterwards wires the sort popup and the
 * search box. Sorting reorders trainList in place and hands it back to the adapter.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.dorlabex.livetrainstatus.app.HttpFetcher;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Trainresult extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Set in onCreate before fetchTrains runs, so getPreferences returns this object instead of
     * opening its fallback file.
     */
    SharedPreferences prefs;
    String sourceStation, destinationStation;
    ListView listView;
    LinearLayout filterLayout;
    AVLoadingIndicatorView progressBar;
    TextInputEditText searchInput;
    /**
     * Preference key read by isDataFetchingEnabled; when the key is absent, fetching is treated as
     * on.
     */
    public String dataFetchingKey = "data_fetching";

    TextView fromView, toView;
    /**
     * Filled by the background task and then shared with the adapter and the sort code, which all
     * work on this one list object.
     */
    List<HashMap<String, String>> trainList;
    TrainResultAdapter2 trainAdapter;

    /**
     * Parsed from preference strings in onCreate and passed on to the row parser.
     */
    int day;
    int month;

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected; a null context,
     * a missing service or a null info for a type each count as not connected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connMobile = false;
        boolean connWifi = false;
        if (mobileInfo != null) {
            connMobile = mobileInfo.isConnected();
        }
        if (wifiInfo != null) {
            connWifi = wifiInfo.isConnected();
        }
        return (connMobile) || (connWifi);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainresult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        filterLayout = (LinearLayout) findViewById(R.id.filter_ll);
        searchInput = (TextInputEditText) findViewById(R.id.search_et);
        findViewById(android.R.id.content);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_results));

        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll1);

        listView = (ListView) findViewById(R.id.list);

        // Display names keep the text before the first dash, so "Alpha - ABC" shows "Alpha". With
        // no dash, indexOf gives -1, substring throws, and the catch shows the whole trimmed
        // extra.
        try {
            fromView.setText(getIntent()
                    .getStringExtra("src").substring(0, getIntent().getStringExtra("src").indexOf("-")).trim());
            toView.setText(getIntent().getStringExtra("dst").substring(0, getIntent().getStringExtra("dst").indexOf("-")).trim());

        } catch (Exception e) {
            fromView.setText(getIntent().getStringExtra("src").trim());
            toView.setText(getIntent().getStringExtra("dst").trim());
        }

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        sourceStation = getIntent().getStringExtra("src");
        destinationStation = getIntent().getStringExtra("dst");

        try {
            String station = sourceStation;

            // Query codes keep the text after the first dash, so "Alpha - ABC" becomes "ABC"; with
            // no dash, indexOf + 1 is 0 and the whole trimmed string is used.
            sourceStation = sourceStation.substring(sourceStation.indexOf("-") + 1, sourceStation.length()).trim();

            destinationStation = destinationStation.substring(destinationStation.indexOf("-") + 1, destinationStation.length()).trim();


            prefs = getSharedPreferences(
                    "com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

            // Stores the source extra as received, taken before sourceStation was cut down; commit
            // writes it synchronously.
            prefs.edit().putString("fare_source_name",station).commit();

            // If either stored value is not an integer, parseInt throws and the empty catch skips
            // fetchTrains, so no results are loaded.
            day = Integer.parseInt(prefs.getString("day", ""));
            month = Integer.parseInt(prefs.getString("month", ""));

            System.out.println("Date: " + day + "Month: " + month);

            // Created before fetchTrains so the background task has a list to append to.
            trainList = new ArrayList<HashMap<String, String>>();
            fetchTrains();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sorts trainList in place by one field and hands it back to the adapter. Times compare as
     * text, speed, distance and travel time as numbers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_at:
                Collections.sort(trainList, new FieldComparator("arrivel"));
                break;
            case R.id.sort_dt:
                Collections.sort(trainList, new FieldComparator("departure"));
                break;
            case R.id.sort_as:
                Collections.sort(trainList, new FieldComparator("speed"));
                break;
            case R.id.sort_d:
                Collections.sort(trainList, new FieldComparator("distance"));
                break;
            case R.id.sort_tt:
                Collections.sort(trainList, new FieldComparator("time"));
                break;
            default:
                // Unhandled items return false so other handlers may take them.
                return false;
        }
        // The adapter exists here because the popup is attached only after onPostExecute has
        // created it.
        trainAdapter.setResults(trainList);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle item click
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
    public void fetchTrains() {
        // Offline: "Yes" calls fetchTrains again, which rechecks the network and may show this
        // dialog once more, while "No" closes the activity. The dialog cannot be cancelled, so one
        // of the two must be chosen.
        if (!isNetworkAvailable(Trainresult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Trainresult.this);
            builder.setMessage(
                    "Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            fetchTrains();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // From Honeycomb on, the task runs on the thread pool rather than queuing behind other
            // AsyncTasks on the default serial executor; doInBackground never reads the string
            // argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new FetchTrainsTask().executeOnExecutor(FetchTrainsTask.THREAD_POOL_EXECUTOR,
                        "");

            } else {
                new FetchTrainsTask().execute();

            }
        }
    }

    /**
     * Opens a second preferences file only while prefs is still null; once onCreate has set prefs,
     * this returns that object.
     */
    public SharedPreferences getPreferences() {
        if (prefs == null) {

            prefs = getSharedPreferences("railway_app", MODE_PRIVATE);
        }
        return prefs;
    }

    public boolean isDataFetchingEnabled() {
        return getPreferences().getBoolean(dataFetchingKey, true);
    }

    /**
     * Runs one search: onPreExecute shows the spinner, doInBackground fetches and parses, and
     * onPostExecute shows either a retry dialog or the results. failed is set only when the fetch
     * returns null.
     */
    public class FetchTrainsTask extends AsyncTask<String, Integer, String> {
        boolean failed = false;

        boolean useIndianRailsApi = true;

        JSONObject response = null;

        public FetchTrainsTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            // With fetching switched off nothing is requested and failed stays false, so
            // onPostExecute shows an adapter over the still-empty list.
            if (isDataFetchingEnabled()) {
                String url = null;

                // Both branches send the codes cut out in onCreate as the fromStation and
                // toStation query parameters.
                if (useIndianRailsApi) {
                    url = "http://api.indianrails.in/findtrains"+ "?fromStation="
                            + sourceStation
                            + "&toStation="
                            + destinationStation;

                } else {
                    url = "http://sanewfindtrains1.appspot.com/api/findtrains"
                            + "?fromStation="
                            + sourceStation
                            + "&toStation="
                            + destinationStation;

                }

                Log.e("data-==","url   " + url);

                HttpFetcher fetcher = new HttpFetcher();
                String json = fetcher.fetch(url);
                Log.e("data-==", " json  " + json);
                // A null body marks the task as failed for the retry dialog. A body that is not
                // valid JSON leaves response null, so no rows are parsed, yet the task does not
                // count as failed.
                if (json != null) {

                    try {
                        response = new JSONObject(json);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                    // The rows are read as FindTrainresult reads them.
                    try {
                        if (response != null) {
                            // Rows are appended to trainList from this background thread; any
                            // exception is printed and the task still reaches onPostExecute
                            // without being marked failed.
                            FindTrainresult.parseTrains(response.getJSONArray("trainData"), getIntent(), prefs, day, month, trainList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    failed = true;
                }

            }


            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Retry starts a fresh task through fetchTrains; Cancel closes the activity.
                if (failed) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            Trainresult.this)
                            .setTitle(
                                    getResources()
                                            .getString(
                                                    R.string.server_error))
                            .setMessage(
                                    getResources().getString(
                                            R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            finish();

                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            fetchTrains();

                                        }
                                    }).create();
                    alertDialog.show();

                } else {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The adapter wraps trainList itself, so later sorts of that list reach it
                    // through setResults.
                    trainAdapter = new TrainResultAdapter2(Trainresult.this,
                            trainList, fragmentManager);
                    listView.setAdapter(trainAdapter);

                    trainAdapter.notifyDataSetChanged();
                    Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
                    // The sort popup and search box are wired only after the adapter exists, which
                    // keeps onMenuItemClick from reaching a null adapter.
                    filterLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //creating a popup menu
                            PopupMenu popup = new PopupMenu(Trainresult.this, v);
                            popup.setOnMenuItemClickListener(Trainresult.this);
                            popup.inflate(R.menu.popup_menu);
                            popup.show();
                        }
                    });

                    searchInput.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            try {
                                // The query is trimmed and lowercased before filtering, so " Exp "
                                // and "exp" filter alike; exceptions from filtering are swallowed.
                                String text = searchInput.getText().toString().trim().toLowerCase();
                                if (trainAdapter != null) {
                                    trainAdapter.filter(text);
                                }

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }

            } catch (Exception e) {
            }

            // Runs after both branches and after any swallowed exception, so the spinner hides
            // however the task ends.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the fetch begins.
            progressBar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Orders rows by one field. A row missing that key throws NullPointerException during
     * sorting.
     */
    private class FieldComparator implements Comparator<HashMap<String, String>> {
        private final String sortKey;
        public FieldComparator(String sortKey) {
            this.sortKey = sortKey;
        }
        @Override
        public int compare(HashMap<String, String> map1, HashMap<String, String> map2) {
            // Only arrivel and departure compare as text, so zero-padded times such as "09:15" and
            // "10:00" order by character. Every other key is parsed as a double, so "9" sorts
            // before "12.5", whereas text order would put "12.5" first; a value that is not a
            // number throws NumberFormatException.
            if (!sortKey.equals("arrivel") && !sortKey.equals("departure")) {
                return Double.compare(Double.parseDouble(map1.get(sortKey)), Double.parseDouble(map2.get(sortKey)));
            }
            return (map1.get(sortKey).compareTo(map2.get(sortKey)));
        }

    }
}
