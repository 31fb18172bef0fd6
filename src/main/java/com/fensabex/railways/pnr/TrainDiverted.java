/*
 * Shows a list of diverted trains taken from a remote enquiry page. onCreate sets up the views and
 * calls checkNetworkThenFetch, which either starts fetchDivertedTrains or asks the user to connect
 * and then checks again. fetchDivertedTrains posts a Volley string request, parses the returned
 * HTML with Jsoup into one map per train in the shared trains list, and binds that list to
 * DivertedTrainAdapter. A request error or a parse failure shows a dialog: Retry goes back through
 * checkNetworkThenFetch and Cancel closes the screen. Tapping a row's route area stores that
 * train's name and number under "traincode" in preferences and opens RouteResult.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrainDiverted extends BaseActivity {
    LinearLayout routeLayout;
    ListView listView;
    int retryCount = 0;
    SharedPreferences prefs;
    /**
     * Parse state shared across rows: heading holds row 0's text, while trainNo, source and
     * destination are set from a row's first cell and keep that value until the next row's first
     * cell replaces them.
     */
    String heading, trainNo, source, destination, startTime, divertedFrom, divertedTo;

    AVLoadingIndicatorView progressIndicator;
    TextView titleView;
    /**
     * One map per train row, with keys trainno, source, dest, starttime, divertedfrom and
     * divertedto. It is cleared at the start of each parse and the same list object is handed to
     * the adapter.
     */
    List<HashMap<String, String>> trains;

    /**
     * Counts the device as online when either the mobile or the Wi-Fi network reports connected.
     * Only these two types are checked. A null context, a missing connectivity service or absent
     * network info each yield false.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo info1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo info2 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean flag1 = false, flag2 = false;
        if (info1 != null)
            flag1 = info1.isConnected();
        if (info2 != null)
            flag2 = info2.isConnected();
        return flag1 || flag2;
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller before closing, so Back is not treated as a cancel.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.listview);

        // Status bar colouring needs API 21; on older versions the window keeps its default look.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_diverted1));

        LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);

        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
        // Read and written by the error listener, which updates the "url3" entry.
        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE);
        // Created empty before the first fetch so the response handler can clear and refill it.
        trains = new ArrayList();

        // The first fetch runs as soon as the screen is built, gated on connectivity.
        checkNetworkThenFetch();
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
    protected void onResume() {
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
     * Shows the loading indicator and posts to a fixed URL with an empty form body. Volley
     * delivers the result to the listeners below on the main thread. The indicator is hidden after
     * a successful parse, after a parse failure and after a request error.
     */
    public void fetchDivertedTrains() {
        progressIndicator.setVisibility(View.VISIBLE);
        String trainRequestUrl = "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED";

        StringRequest textRequest = new StringRequest(Request.Method.POST,
                trainRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            System.out.println("response:::::::::::::::::::::::::::" + s);
                            Document document = Jsoup.parse(s.toString());
                            // Uses the first table carrying all three classes. If none is found,
                            // get(0) throws, and control jumps to the catch below, which shows the
                            // server error dialog.
                            Element divertedTrains = document.select("table.table-bordered.table-condensed.table-striped").get(0);
                            Iterator itr = divertedTrains.select("tr").iterator();
                            // i is the row index: row 0 gives the heading, rows 1 and 2 are
                            // skipped, and each row from 3 onward becomes one train. For example,
                            // a 5-row table yields the heading plus two entries, from rows 3 and
                            // 4.
                            int i = 0;
                            // Rows left by an earlier, failed parse are dropped before a Retry's rows.
                            trains.clear();

                            Element trD = null;
                            while (itr.hasNext()) {
                                HashMap<String, String> map2 = new HashMap<String, String>();
                                trD = (Element) itr.next();
                                Iterator trDetails = trD.select("td").iterator();

                                if (i == 0) {
                                    heading = trD.text();
                                } else if (i == 1 || i == 2) {
                                    // header rows, nothing to do
                                } else {
                                    // j is the cell index within a train row. Cell 0 gives the
                                    // number and route, cell 1 is ignored, cell 2 gives the start
                                    // time, cell 3 gives the diversion stations, and any later
                                    // cells are ignored.
                                    int j = 0;
                                    startTime = divertedFrom = divertedTo = null;
                                    while (trDetails.hasNext()) {
                                        Element trDetails1 = (Element) trDetails.next();
                                        if (j == 0) {
                                            // Builds the span text followed by the link text in
                                            // brackets, for example "12345 [NAME]". The adapter
                                            // later splits this value at its first space.
                                            trainNo = trDetails1.select("span").get(0).text() + " [" + trDetails1.select("a").get(0).text() + "]";
                                            // Takes the second font element and splits it on
                                            // hyphens, using the first two parts; "ABC-XYZ" gives
                                            // source "ABC" and destination "XYZ". Text with no
                                            // hyphen makes srcDest[1] throw, which fails the whole
                                            // parse.
                                            String[] srcDest = trDetails1.select("font").get(1).text().split("-");
                                            source = srcDest[0];
                                            destination = srcDest[1];
                                        } else if (j == 2) {
                                            startTime = trDetails1.text();
                                        } else if (j == 3) {
                                            // Each station is a font text followed by the matching
                                            // span text in brackets, with a space before the
                                            // closing bracket. The first pair gives the old route
                                            // and the second pair gives the new one.
                                            divertedFrom = trDetails1.select("font").get(0).text() + " [" + trDetails1.select("span").get(0).text() + " ]";
                                            divertedTo = trDetails1.select("font").get(1).text() + " [" + trDetails1.select("span").get(1).text() + " ]";
                                        }
                                        j++;
                                    }
                                    // The later cells' fields are cleared for each row, so a
                                    // row missing a cell leaves it empty instead of showing the
                                    // previous row's value.
                                    map2.put("trainno", trainNo);
                                    map2.put("source", source);
                                    map2.put("dest", destination);
                                    map2.put("starttime", startTime);
                                    map2.put("divertedfrom", divertedFrom);
                                    map2.put("divertedto", divertedTo);
                                    // Rows are appended to the shared list, emptied above.
                                    trains.add(map2);
                                }
                                ++i;

                            }
                            // The heading is set only after every row has parsed, so a failure
                            // part-way leaves the title unchanged.
                            titleView.setText(heading);
                            // Each successful parse builds a fresh adapter over the same trains
                            // list.
                            DivertedTrainAdapter divertedTrainAdapter = new DivertedTrainAdapter(TrainDiverted.this, trains);
                            listView.setAdapter(divertedTrainAdapter);
                            divertedTrainAdapter.notifyDataSetChanged();
                            progressIndicator.setVisibility(View.GONE);

                        } catch (Exception e) {
                            // Showing the dialog is wrapped in its own try, so a failure here, for
                            // example once the activity is finishing, is swallowed silently.
                            try {
                                new AlertDialog.Builder(TrainDiverted.this)
                                        .setTitle(getResources().getString(R.string.server_error))
                                        .setMessage(getResources().getString(R.string.msg_server_error))
                                        .setIcon(R.drawable.alert_logo)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry goes through the connectivity check rather
                                                // than calling fetchDivertedTrains directly.
                                                checkNetworkThenFetch();
                                            }
                                        })
                                        .create().show();
                                progressIndicator.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    progressIndicator.setVisibility(View.GONE);
                    new AlertDialog.Builder(TrainDiverted.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    checkNetworkThenFetch();
                                }
                            })
                            .create().show();
                    // Counts request errors; only this listener changes the value.
                    retryCount++;
                    // Reads the stored "url3" value, falling back to the "enquiry" URL when the
                    // key is absent.
                    String url3 = prefs.getString("url3", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED");
                    // A stored value equal to the "q" URL is written back unchanged. Any other
                    // value, including the default used when the key is unset, is saved as the
                    // "enquiry" URL.
                    prefs.edit().putString("url3", (url3.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")) ?
                            "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED"
                            : "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED"
                    ).commit();
                } catch (Exception ignored) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The map stays empty, so the POST carries no form fields.
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(textRequest, "cancelled_obj_req");
    }

    @SuppressLint("NewApi")
    public void checkNetworkThenFetch() {
        if (isNetworkAvailable(this)) {
            fetchDivertedTrains();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            checkNetworkThenFetch();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Binds each train map to a diverted_row view. Rows are looked up in items by position, and
     * getItem returns the position rather than the map.
     */
    public class DivertedTrainAdapter extends BaseAdapter {
        SharedPreferences prefs;
        List<HashMap<String, String>> items;
        LayoutInflater inflater;
        Context context;

        public DivertedTrainAdapter(Context context, List<HashMap<String, String>> items) {
            try {
                this.items = items;
                this.context = context;
                inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The same preferences file the activity uses; it carries the chosen train to
                // RouteResult.
                prefs = this.context.getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list supplies one, and inflates diverted_row only
            // when it does not.
            View view = convertView;
            try {
                if (view == null)
                    view = inflater.inflate(R.layout.diverted_row, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView tnum = (TextView) view.findViewById(R.id.trainNumber);
            TextView src = (TextView) view.findViewById(R.id.Source);
            TextView dest = (TextView) view.findViewById(R.id.Destination);
            TextView stTime = (TextView) view.findViewById(R.id.starttime);
            TextView diFrom = (TextView) view.findViewById(R.id.divertedfrom);
            TextView diTo = (TextView) view.findViewById(R.id.divertedto);
            // Overwrites the activity's routeLayout field on every bind. The click listener
            // captures this row's position, not the view.
            routeLayout = (LinearLayout) view.findViewById(R.id.route);

            routeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent myIntent = new Intent(TrainDiverted.this, RouteResult.class);
                    // The train code is the text before the first space, and the name is the rest
                    // with its brackets removed. For example, "12345 [NAME]" gives code "12345"
                    // and name "NAME", which is stored as "NAME - 12345".
                    String trainCode = items.get(position).get("trainno").substring(0, items.get(position).get("trainno").indexOf(" ")).trim();
                    String trainName = items.get(position).get("trainno").substring(items.get(position).get("trainno").indexOf(" ") + 1, items.get(position).get("trainno").length()).replace("[", "").replace("]", "");
                    prefs.edit().putString("traincode", trainName + " - " + trainCode).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;" + trainName + " - " + trainCode);
                    startActivity(myIntent);
                }
            });


            // A null value, such as the start time or diversion fields of a row that lacked those
            // cells, leaves that TextView empty.
            tnum.setText(items.get(position).get("trainno"));
            src.setText(items.get(position).get("source"));
            dest.setText(items.get(position).get("dest"));
            stTime.setText(items.get(position).get("starttime"));
            diFrom.setText(items.get(position).get("divertedfrom"));
            diTo.setText(items.get(position).get("divertedto"));
            return view;
        }
    }
}
