/*
 * Shows seat availability for one train as a list of dates and statuses, with spinners for class
 * and quota and buttons that page forward and back through dates. The query (train number, start
 * day, month and year, station codes, class and quota) lives in a SharedPreferences file. The
 * spinners and paging methods rewrite it and call fetchSeatData, which checks connectivity and
 * starts a SeatQueryTask. That task blanks the screen on the main thread, looks up the
 * destination's station entry in a bundled JSON asset in the background, and queues a Volley GET
 * whose listeners fill the header and a SeatAdapter list, or offer a retry dialog. Dates from
 * every response collect in the activity's dates set, which next and prev read to choose the next
 * start date.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeatQueryResult extends BaseActivity {
    /**
     * Made visible in onPreExecute and hidden again by the Volley listeners once a reply or error
     * arrives, or by onPostExecute when no request was queued.
     */
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Quota labels for the spinner; they pair by index with quotaValues, so a spinner position
     * picks the request value directly.
     */
    String quotaNames[];
    /**
     * Class request codes, paired by index with the labels in classNames; a label is mapped to its
     * code through that shared index.
     */
    String classValues[];
    String quotaValues[];
    String classNames[];

    /**
     * Stays false until the first SeatQueryTask reaches onPostExecute. Until then the spinner
     * listeners only store a choice in prefs and start no fetch.
     */
    private boolean initialized = false;
    Spinner quotaSpinner;
    Spinner classSpinner;
    /**
     * Holds the whole query between fetches: traincode, trainname, day, month, year, srccode,
     * dstcode, classopt and quata.
     */
    SharedPreferences prefs;
    ListView listView;
    /**
     * Class labels shown in the class spinner, taken from the Intent extra or, if that fails, from
     * every entry of classNames. Its order can differ from classNames.
     */
    ArrayList<String> classList = new ArrayList<>();
    TextView trainNameView;
    TextView dateView;
    TextView fromView;
    TextView toView;
    /**
     * Every yyyy-MM-dd date received so far, across fetches. LinkedHashSet keeps first-insertion
     * order and drops repeats, and next and prev rely on that order.
     */
    Set<String> dates = new LinkedHashSet<>();

    /**
     * Checks whether mobile data or Wi-Fi is connected
     **/
    public static final boolean isNetworkAvailable(Context context) {
        // A null context, or a missing ConnectivityManager, counts as no network.
        if (context == null) return false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        // Only mobile and Wi-Fi are checked, so a device connected only through another transport
        // is reported as offline. getNetworkInfo returns null when the device lacks that network
        // type, which the null checks below cover.
        NetworkInfo mobileNwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean ismNw = false, iswNw = false;
        if (mobileNwInfo != null) ismNw = mobileNwInfo.isConnected();
        if (wifiNwInfo != null) iswNw = wifiNwInfo.isConnected();
        if (ismNw || iswNw) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reorders a dd-MM-yyyy string into yyyy-MM-dd, so "05-03-yyyy" becomes "yyyy-03-05". It
     * returns null when the text does not parse.
     */
    public String convertDate(String date) {
        // SimpleDateFormat parses leniently by default, so an out-of-range day such as
        // "32-01-yyyy" rolls over to the first of February rather than returning null.
        SimpleDateFormat formatFrom = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat formatTo = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String s = null;
        try {
            s = formatTo.format(formatFrom.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    @SuppressLint("NewApi")
    public void fare_data(View view) {
        // Opens the booking screen; the Intent carries no extras, so nothing from this query is
        // passed in it.
        startActivity(new Intent(SeatQueryResult.this, BookTicket.class));
    }

    /**
     * Moves the query forward to the newest date collected so far and refetches. split on a
     * yyyy-MM-dd string gives year, month and day in that order. With no dates yet, date_a stays
     * null, the exception is swallowed and nothing is fetched.
     */
    public void next(View view) {
        try {
            // The last date shown (yyyy-MM-dd) is where the next fetch starts.
            String date_a[] = null;
            // Only the last iteration's value survives, which is the most recently inserted date.
            for (String s1 : dates) {
                date_a = s1.split("-");
            }
            String date = date_a[2];
            String month = date_a[1];
            String year = date_a[0];

            // commit writes synchronously, so all three keys are stored before fetchSeatData's
            // onPreExecute reads them back.
            prefs.edit().putString("day", date).commit();
            prefs.edit().putString("month", month).commit();
            prefs.edit().putString("year", year).commit();

            fetchSeatData();
        } catch (Exception e1) {
        }
    }

    /**
     * One fetch. onPreExecute snapshots prefs into the fields below and blanks the screen on the
     * main thread. doInBackground builds the URL and queues the Volley request, and onPostExecute
     * attaches the spinner listeners. fetchSeatData creates a new instance each time, so these
     * fields describe a single query.
     */
    public class SeatQueryTask extends AsyncTask<String, Integer, String> {

        /**
         * Starts false in every new task and is not set anywhere in this class, so each
         * onPostExecute sets the spinner listeners again, replacing the previous ones.
         */
        boolean listenersAttached = false;
        String classCode;
        String quota;
        String day;
        String month;
        String sourceCode, destCode;
        /**
         * URL-encoded station entry whose trailing code matches destCode; it stays null when no
         * entry matches.
         */
        String destinationEncoded = null;

        @Override
        protected String doInBackground(String... sUrl) {
            try {

                // Reads the whole station asset into one buffer sized by available() and decodes
                // it as UTF-8; an I/O failure here falls to the outer catch and the task returns
                // null.
                AssetManager assetManager = getAssets();
                InputStream input = assetManager.open("array_station.json");
                int size = input.available();
                byte[] buffer = new byte[size];
                input.read(buffer);
                input.close();
                String stationsJson = new String(buffer, "UTF-8");
                Log.e("DATA--=:", " url::: Seat::" + stationsJson);
                try {

                    // Each entry's text after its last "-" is trimmed and compared with destCode,
                    // ignoring case, and the first match wins. For example, "Name - ABC" yields
                    // "ABC", which matches a dstcode of "abc".
                    JSONArray jsonArray = new JSONArray(stationsJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getString(i).substring(jsonArray.getString(i).lastIndexOf("-") + 1, jsonArray.getString(i).length()).trim().equalsIgnoreCase(destCode)) {
                            destinationEncoded = URLEncoder.encode(jsonArray.getString(i), "utf-8");
                            break;
                        }
                    }
                    System.out.println("DATA--=: url_destination_name::: " + destinationEncoded);


                    // Builds a GET URL with dt in dd-MM-yyyy form from the padded day and month
                    // and the stored year. The train number is the text after the last "-" of
                    // traincode, which route_data stores as "name-number". The source code is the
                    // text after the first "-" in srccode. For the destination, URLEncoder turns
                    // spaces into "+", so an entry like "Name - ABC" encodes as "Name+-+ABC", and
                    // indexOf("-")+2 skips "-+" to leave "ABC". If no station entry matched,
                    // destinationEncoded is null, this line throws, and no request is queued.
                    String url_main = "http://api.indianrails.in/seat?trainNo="
                            + prefs.getString("traincode", "12963").replaceAll(".*-", "").trim()
                            + "&dt=" + day.trim() + "-" + month.trim() + "-" + prefs.getString("year", "").trim() + "&sourceStation=" +
                            sourceCode.substring(sourceCode.indexOf("-") + 1, sourceCode.length()).trim() + "&destinationStation=" + destinationEncoded.substring(destinationEncoded.indexOf("-") + 2, destinationEncoded.length()).trim()
                            + "&class=" + classCode
                            + "&quota=" + quota;
                    System.out.println("DATA--=: url::: Seat::" + url_main);
                    Log.e("DATA--=:", " url::: Seat::" + url_main);

                    // Volley calls these listeners on the main thread, so they can update the
                    // views directly.
                    StringRequest setquery = new StringRequest(Request.Method.GET, url_main, new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                System.out.println("DATA--=: response seat" + response);
                                Log.e("DATA--=:", " response seat" + response);
                                // A null body is handled like a network error: a dialog offers
                                // Retry or Cancel, and the indicator is hidden.
                                if (response == null) {
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
                                        builder.setTitle(
                                                getResources().getString(R.string.server_error))
                                                .setMessage(
                                                        getResources().getString(R.string.msg_server_error))
                                                .setIcon(R.drawable.alert_logo)
                                                .setNegativeButton("Cancel",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Cancel closes this screen.
                                                                finish();
                                                            }
                                                        })
                                                .setPositiveButton("Retry",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Retry goes back through fetchSeatData, so
                                                                // connectivity is checked again and a new task is
                                                                // started.
                                                                fetchSeatData();
                                                            }
                                                        }).create().show();
                                    } catch (Exception e1) {
                                    }
                                    loadingIndicator.setVisibility(View.GONE);
                                    return;
                                }

                                // Parallel lists: index k of each holds the date and status of the
                                // k-th availability entry.
                                final ArrayList<String> date_np_al = new ArrayList<>();
                                final ArrayList<String> status_np_al = new ArrayList<>();

                                try {
                                    JSONObject startObject = new JSONObject(response);
                                    // An errorMessage reply is read but not shown, so the empty
                                    // list from onPreExecute stays with its no-data row.
                                    if (startObject.has("errorMessage")) {
                                        startObject.getString("errorMessage");
                                    } else {
                                        JSONArray status_graph_array = startObject.getJSONArray("clusterStation");

                                        String sourceName = "";
                                        String to_stn = "";
                                        String travelDate = "";
                                        String trainno = "";
                                        // Each pass overwrites the four values, so the header
                                        // shows the last clusterStation entry; an empty array
                                        // leaves all four as "".
                                        for (int i = 0; i < status_graph_array.length(); i++) {
                                            JSONObject trainnameObj = status_graph_array.getJSONObject(i);
                                            trainno = trainnameObj.getString("trainNo");
                                            travelDate = trainnameObj.getString("dt");
                                            sourceName = trainnameObj.getString("sourceStation");
                                            to_stn = trainnameObj.getString("destinationStation");
                                        }
                                        // The same response is parsed again to read the
                                        // seatAvailability array.
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray availabilityArray = jsonObject.getJSONArray("seatAvailability");
                                        for (int k = 0; k < availabilityArray.length(); k++) {
                                            JSONObject availability = availabilityArray.getJSONObject(k);
                                            // convertDate turns the reply's dd-MM-yyyy into
                                            // yyyy-MM-dd, the form that dates, next, prev and
                                            // SeatAdapter expect.
                                            date_np_al.add(convertDate(availability.getString("date")));
                                            status_np_al.add(availability.getString("status"));
                                        }
                                        // The set grows with each fetch, and next and prev page
                                        // through it, while the adapter below gets only this
                                        // reply's dates.
                                        dates.addAll(date_np_al);
                                        SeatAdapter seatAdapter = new SeatAdapter(SeatQueryResult.this, date_np_al, status_np_al, classCode);

                                        // The header is refilled here, after onPreExecute cleared
                                        // it for this fetch.
                                        trainNameView.setText(trainno);
                                        dateView.setText(travelDate);
                                        fromView.setText(sourceName);
                                        toView.setText(to_stn);
                                        listView.setAdapter(seatAdapter);
                                    }
                                } catch (Exception e) {
                                    // a malformed response leaves the cleared list in place
                                }
                                // Reached on the parsed path, the errorMessage path and after a
                                // caught parse failure, so the indicator is hidden in each case.
                                loadingIndicator.setVisibility(View.GONE);
                            } catch (Exception e) {
                                // Covers failures outside the inner JSON try block; it shows the
                                // same Retry/Cancel dialog as a null response.
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
                                    builder.setTitle(
                                            getResources().getString(R.string.server_error))
                                            .setMessage(
                                                    getResources().getString(R.string.msg_server_error))
                                            .setIcon(R.drawable.alert_logo)
                                            .setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    })
                                            .setPositiveButton("Retry",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            fetchSeatData();
                                                        }
                                                    }).create().show();
                                } catch (Exception e1) {
                                }
                                // Hidden even if the dialog itself failed to show.
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs after the retry policy below is exhausted, or on an HTTP or
                            // connection error, and offers the same Retry/Cancel choice.
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
                                builder.setTitle(
                                        getResources().getString(R.string.server_error))
                                        .setMessage(
                                                getResources().getString(R.string.msg_server_error))
                                        .setIcon(R.drawable.alert_logo)
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                        .setPositiveButton("Retry",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fetchSeatData();
                                                    }
                                                }).create().show();
                            } catch (Exception e) {
                            }
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    });
                    // Volley's DefaultRetryPolicy: a 20000 ms first timeout and one retry. With a
                    // backoff multiplier of 1.0 the timeout grows by itself, so the retry waits
                    // 20000 + 20000 = 40000 ms.
                    setquery.setRetryPolicy(new DefaultRetryPolicy(
                            20000,
                            1,
                            1.0f));
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(setquery,
                            "setquery_obj_req");
                    // A non-null result tells onPostExecute that a request is pending, so the
                    // indicator stays up until a listener hides it.
                    return url_main;
                } catch (Exception e) {
                    // Catches JSON and URL-building failures, including the null destination, and
                    // then falls through to return null.
                    System.out.println("DATA--=: ErrorCatched:: " + e.getMessage());
                }
            } catch (Exception e) {
                // Catches failures opening or reading the station asset.
                System.out.println("DATA--=: ErrorCatched:: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No request was queued (the destination matched no station, or the asset did not
            // read), so nothing will hide the indicator; the cleared list shows its no-data row.
            if (result == null) {
                loadingIndicator.setVisibility(View.GONE);
            }

            // Class and quota listeners are set only after a fetch has run, so their first
            // callbacks come after initialized is about to be set true.
            if (!listenersAttached) {
                classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner shows classList, whose order can differ from classNames, so
                        // the selected label is matched against classNames to find the index of
                        // its code in classValues.
                        int classType = -1;
                        for (int i = 0; i < classNames.length; i++) {
                            if (classNames[i].trim().equals(classList.get(position).trim())) {
                                classType = i;
                                break;
                            }
                        }
                        // Stores the request code for the class, not its label.
                        prefs.edit().putString("classopt", classValues[classType]).commit();
                        // Before the first task finishes, a selection only updates prefs and
                        // starts no fetch.
                        if (initialized) {
                            fetchSeatData();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                quotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The quota adapter is built over quotaNames, so position indexes
                        // quotaValues directly.
                        prefs.edit().putString("quata", quotaValues[position]).commit();
                        if (initialized) {
                            fetchSeatData();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            // From here on, spinner changes trigger a new fetch.
            initialized = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before any work, so the user sees loading while the background step runs.
            loadingIndicator.setVisibility(View.VISIBLE);
            prefs.getString("traincode", "").trim();
            prefs.getString("trainname", "").trim().replace(" ", "%20");
            // Pads single-digit values to two digits: "5" becomes "05", while "05" and "12" stay
            // as they are. day and month must hold integer text; an empty or non-numeric value
            // makes parseInt throw here, before the task starts.
            day = Integer.parseInt(prefs.getString("day", "")) < 10 && prefs.getString("day", "").length() < 2 ?
                    ("0" + prefs.getString("day", "")) : prefs.getString("day", "");
            month = Integer.parseInt(prefs.getString("month", "")) < 10 && prefs.getString("month", "").length() < 2
                    ? ("0" + prefs.getString("month", "")) : prefs.getString("month", "");
            // Class and quota are the codes stored by the spinner listeners or already present in
            // prefs.
            classCode = prefs.getString("classopt", "").trim();
            quota = prefs.getString("quata", "").trim();
            try {
                String tmpDate = prefs.getString("year", "").trim() + "-" + month.trim() + "-" + day.trim();
                sourceCode = prefs.getString("srccode", "").trim();
                destCode = prefs.getString("dstcode", "").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty adapter makes getCount return 1, so the list shows a single no-data row
            // while the request is pending.
            SeatAdapter seatAdapter = new SeatAdapter(SeatQueryResult.this, new ArrayList<String>(), new ArrayList<String>(), "");

            // Clears the header so values from an earlier fetch are not shown beside a new list.
            trainNameView.setText("");
            dateView.setText("");
            fromView.setText("");
            toView.setText("");

            listView.setAdapter(seatAdapter);
        }
    }

    /**
     * Builds the screen, restores the stored class and quota into the spinners, and starts the
     * first fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seatresult);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.menuslide);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_availability));
        boolean useDefault = false;
        int classPosition = 0;
        int quotaPosition = 0;
        // Every query key read below and in SeatQueryTask comes from this one preference file.
        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE);

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        trainNameView = (TextView) findViewById(R.id.trainname);
        dateView = (TextView) findViewById(R.id.traindate);
        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);

        ButtonRectangle action = (ButtonRectangle) findViewById(R.id.route);
        listView = (ListView) findViewById(R.id.list);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        // The stored codes are used to pick the initial spinner positions below.
        String classTpStr = prefs.getString("classopt", "").trim();
        String quotaTpStr = prefs.getString("quata", "").trim();

        try {
            classList = new ArrayList<>();
            // getStringArrayListExtra returns null when the extra is absent, and the size() call
            // then throws, which switches to the default class list.
            classList = getIntent().getStringArrayListExtra("class_array");
            System.out.println("DATA--=: class_array:: " + classList.size());
        } catch (Exception e) {
            classList = new ArrayList<>();
            useDefault = true;
        }

        System.out.println("DATA--=: url_class:: " + classTpStr);
        System.out.println("DATA--=: url_quota:: " + quotaTpStr);
        classNames = getResources()
                .getStringArray(R.array.class_arrays);
        classValues = getResources()
                .getStringArray(R.array.class_arrayValues);

        // The default list is every class label, in resource order.
        if (useDefault) {
            for (String classType : classNames) {
                classList.add(classType);
            }
        }

        quotaNames = getResources()
                .getStringArray(R.array.quota_seat_arrays);
        quotaValues = getResources()
                .getStringArray(R.array.quota_seat_arrayValues);

        // Position 0 is kept when the stored code is not found among classValues.
        for (int i = 0; i < classValues.length; i++) {
            if (classValues[i].trim().equals(classTpStr)) {
                classPosition = i;
                break;
            }
        }

        // As with class, position 0 is kept when the stored quota is not found.
        for (int i = 0; i < quotaValues.length; i++) {
            if (quotaValues[i].trim().equals(quotaTpStr)) {
                quotaPosition = i;
                break;
            }
        }

        // classValues and classNames share an index, so this turns the stored code into its label.
        String classStr = classNames[classPosition];
        System.out.println("DATA--=: classPos:: " + classPosition);
        System.out.println("DATA--=: quotaPos:: " + quotaPosition);

        classSpinner = (Spinner) findViewById(R.id.spinner_class);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, classList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        classSpinner.setAdapter(dataAdapter);
        // The position is looked up by label because classList may be a subset of classNames or
        // ordered differently; indexOf gives -1 when the label is not in classList.
        classSpinner.setSelection(classList.indexOf(classStr));

        quotaSpinner = (Spinner) findViewById(R.id.spinner_quota);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_item, quotaNames);
        dataAdapter2.setDropDownViewResource(R.layout.spinner_item);
        quotaSpinner.setAdapter(dataAdapter2);
        // quotaNames backs this adapter, so the position found among quotaValues applies
        // unchanged.
        quotaSpinner.setSelection(quotaPosition);
        // The first fetch runs before any spinner listener exists and while initialized is false.
        fetchSeatData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Steps back one page by dropping the ten newest collected dates and refetching from the
     * newest date that remains. It does nothing unless more than ten dates are held.
     */
    public void prev(View view) {
        try {

            if (dates.size() > 10) {
                ArrayList<String> date_np_al = new ArrayList<>();
                date_np_al.addAll(dates);
                System.out.println("DATA--=: date_np_al.size()before::: " + date_np_al.size());
                int list_size = date_np_al.size();
                // Removes from the end: with 25 dates, indices 24 down to 15 are removed, leaving
                // 15.
                for (int i = (list_size - 1); i > (list_size - 11); i--) {
                    System.out.println("DATA--=: date_np_al_for::: " + i);
                    date_np_al.remove(i);
                }
                System.out.println("DATA--=: date_np_al.size()after::: " + date_np_al.size());
                // The set is cleared and refilled from the trimmed list, so it keeps the same
                // order without the dropped dates.
                dates.removeAll(dates);
                dates.addAll(date_np_al);
                date_np_al.removeAll(date_np_al);

                // Each remaining date is written in turn, so the last write, the newest remaining
                // date, is what stays in prefs.
                for (String s : dates) {
                    System.out.println("DATA--=: " + s);
                    String date_a[] = s.split("-");

                    String date = date_a[2];
                    String month = date_a[1];
                    String year = date_a[0];
                    System.out.println("DATA--=: date::: " + date);
                    System.out.println("DATA--=: month::: " + month);
                    System.out.println("DATA--=: year::: " + year);

                    prefs.edit().putString("day", date).commit();
                    prefs.edit().putString("month", month).commit();
                    prefs.edit().putString("year", year).commit();
                }
                // The reply's dates are added back to the set, and any that are already present
                // keep their place.
                fetchSeatData();
            }
        } catch (Exception e) {
        }
    }

    public void route_data(View view) {
        // Rewrites traincode as "trainname-traincode" for the route screen. Later seat fetches and
        // visits here take the number after its last "-".
        prefs.edit().putString("traincode", prefs.getString("trainname", "").trim()
                + "-" + prefs.getString("traincode", "").replaceAll(".*-", "").trim()).commit();
        startActivity(new Intent(SeatQueryResult.this, RouteResult.class));
    }


    @SuppressLint("NewApi")
    public void fetchSeatData() {
        if (!isNetworkAvailable(SeatQueryResult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    fetchSeatData();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // THREAD_POOL_EXECUTOR lets this task's background step run in parallel with
                // others, rather than in AsyncTask's default serial queue.
                new SeatQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new SeatQueryTask().execute();
            }
        }
    }

    /**
     * Shows one row per date with its status, or a single no-data row when the list is empty.
     * Dates are yyyy-MM-dd strings at the same index as their status.
     */
    private class SeatAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<String> statuses = new ArrayList<>();
        private Context context;

        public SeatAdapter(Context context, ArrayList<String> dates,
                           ArrayList<String> statuses, String classOpt) {
            this.context = context;
            this.dates = dates;
            this.statuses = statuses;
        }

        @Override
        public int getCount() {
            // Reports one row for an empty list so getView can show the no-data message.
            if (dates.size() <= 0) {
                return 1;
            }
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when none is recycled, and caches its two TextViews in the tag
            // so later reuse skips findViewById.
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the row's root layout parameters from XML are
                // not applied.
                convertView = inflater.inflate(R.layout.seatresult_row, null);
                holder = new ViewHolder();

                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.statusText = (TextView) convertView.findViewById(R.id.status1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // For the empty case, only the status text is set, to the no-data message.
            if (dates.size() <= 0) {
                holder.statusText.setText(getResources().getString(R.string.text_no_data));
            } else {
                try {

                    // Reformats for display: "yyyy-03-05" becomes "05 Mar yyyy".
                    SimpleDateFormat formatTo = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                    holder.dateText.setText(formatTo.format(formatFrom.parse(dates.get(position))));
                    holder.statusText.setText(statuses.get(position));

                } catch (Exception ex) {
                    holder.dateText.setText(dates.get(position));
                    holder.statusText.setText(statuses.get(position));
                }
            }

            return convertView;
        }

        /**
         * Holds a row's date and status views so a recycled row can be refilled without looking
         * them up again.
         */
        public class ViewHolder {
            public TextView dateText;
            public TextView statusText;
        }

    }
}
