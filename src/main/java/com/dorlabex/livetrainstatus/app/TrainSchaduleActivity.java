/*
 * Shows one train's route as a list of stations with arrival, departure, day and distance. A
 * header gives the train's number, name, end points, type and running days. onCreate reads the
 * "mess" extra. A value containing '-' is a history label, and its saved JSON body is read from
 * the "TSA" preferences; any other value is a train number fetched on a background AsyncTask
 * through the shared HttpFetcher. Either body goes to parseSchedule, which fills the stations
 * list, switches to the schedule layout and saves the body to history. A parse failure shows a
 * dialog: Retry starts a fresh fetch, and Cancel closes the screen.
 */
package com.dorlabex.livetrainstatus.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class TrainSchaduleActivity extends AppCompatActivity {
    HttpFetcher fetcher = new HttpFetcher();
    /**
     * Filled by parseSchedule and read directly by StationAdapter, which is built over this same
     * list.
     */
    private List<StationInfo> stations = new ArrayList<StationInfo>();
    private String trainQuery = "";
    private String historyKey = "trnhist";

    FetchScheduleTask fetchTask;

    private void showStations() {
        ListView listView = findViewById(R.id.stn_list);
        ArrayAdapter arrayAdapter = new StationAdapter(this);
        listView.setAdapter(arrayAdapter);
    }

    public void saveToHistory(String data, String title) {
        SharedPreferences prefs = getSharedPreferences("TSA", MODE_PRIVATE);
        String trnhist = prefs.getString(historyKey, null);
        // Entries are prepended with '^', newest first, which is the order SchaduleActivity splits
        // and lists them in.
        if (trnhist == null) {
            trnhist = title;
        } else {
            // contains is a substring test, so a title already found anywhere in the string is not
            // added again. Its body under the "_data" key is still overwritten below.
            if (!trnhist.contains(title)) {
                trnhist = title+"^"+trnhist;
            }
        }
        prefs = getSharedPreferences("TSA", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(historyKey, trnhist);
        // Each raw response is stored under its title plus "_data", the key onCreate looks up when
        // a history label is passed in.
        editor.putString(title + "_data", data);
        editor.commit();
    }

    public void parseSchedule(String serverResponse) {
        JSONArray json_array;
        String fromName, fromCode, toName, toCode;
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            try {
                json_array = jsonObject.getJSONArray("stations");

                // dayno and distance must parse as integers. A bad value throws, and the failure
                // ends in the retry dialog.
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject json = json_array.getJSONObject(i);
                    StationInfo info = new StationInfo(json.get("stcode").toString(),
                            json.get("stname").toString(), json.get("arrival").toString(),
                            json.get("departure").toString(),
                            Integer.parseInt(json.get("dayno").toString()),
                            Integer.parseInt(json.get("distance").toString()));
                    stations.add(info);
                }
                // The schedule layout is set only after every station has parsed, and the
                // findViewById calls below depend on it.
                setContentView(R.layout.activity_train_schadule);
                showStations();
                TextView header = findViewById(R.id.tvtnum);
                header.setText(jsonObject.get("trainno").toString());
                header = findViewById(R.id.tvtname);
                header.setText(jsonObject.get("trainname").toString());
                // The title takes the form number, dash, space, name, such as "12345- NAME". Its
                // '-' later marks it as a history label.
                String title = jsonObject.get("trainno").toString()+ "- "+
                        jsonObject.get("trainname").toString();
                header = findViewById(R.id.tvtsrc);
                fromName = jsonObject.get("fromname").toString();
                fromCode = jsonObject.get("fromcode").toString();
                header.setText(fromName+"- "+fromCode);
                header = findViewById(R.id.tvtdstn);
                toName = jsonObject.get("toname").toString();
                toCode = jsonObject.get("tocode").toString();
                header.setText(toName +"- "+toCode);
                JSONObject js = jsonObject.getJSONObject("traininfo");
                header = findViewById(R.id.tvttype);
                header.setText(js.get("traintype").toString().toUpperCase());
                header = findViewById(R.id.tvtdor);
                String days = "";
                // Each day flag equal to "1" adds its abbreviation: mon=1, sat=1 and sun=1 give
                // "Mon Sat Sun".
                if (js.get("mon").toString().equals("1")) {
                    days+= "Mon ";
                }
                if (js.get("tue").toString().equals("1")) {
                    days+= "Tu ";
                }
                if (js.get("wed").toString().equals("1")) {
                    days+= "Wen ";
                }
                if (js.get("thr").toString().equals("1")) {
                    days+= "Th ";
                }
                if (js.get("fri").toString().equals("1")) {
                    days+="Fri ";
                }
                if (js.get("sat").toString().equals("1")) {
                    days+="Sat ";
                }
                if (js.get("sun").toString().equals("1")) {
                    days+="Sun";
                }
                header.setText(days);
                // Saved only after the whole header is filled, so a response that throws part way
                // is never added to history.
                saveToHistory(serverResponse, title);
            } catch (Exception e) {
                showRetryDialog();
                String error = e.toString();
            }
        } catch (Exception e) {
            // The outer catch covers a body that is not a JSON object, such as the "Done" or
            // exception text HttpFetcher returns on failure.
            showRetryDialog();
            String error = e.toString();
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        trainQuery = mIntent.getStringExtra("mess");
        // A history label always contains the '-' from its title; a plain train number goes to the
        // network instead.
        if (trainQuery.contains("-")) {
            SharedPreferences prefs = getSharedPreferences("TSA", MODE_PRIVATE);
            trainQuery = prefs.getString(trainQuery +"_data", null);
            // With no saved body for the label, nothing is parsed and no layout is set.
            if (trainQuery != null) {
                parseSchedule(trainQuery);
            }
        } else {
            fetchTask = new FetchScheduleTask(this);
            fetchTask.execute(trainQuery);
        }
    }

    public void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title, message, icon, the Retry and Cancel buttons, then show the dialog.
        builder.setTitle("Attention");
        builder.setMessage("Server Busy. Please retry after some time");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Retry",new RetryListener(this));
        builder.setNegativeButton("Cancel", new CancelListener(this));
        builder.show();
    }

    class RetryListener implements DialogInterface.OnClickListener {
        final TrainSchaduleActivity activity;

        RetryListener(TrainSchaduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // An AsyncTask can run only once, so each retry builds a new task.
            activity.fetchTask = new TrainSchaduleActivity.FetchScheduleTask(activity);
            activity.fetchTask.execute(activity.trainQuery);
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {
        final TrainSchaduleActivity activity;

        CancelListener(TrainSchaduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(activity, "Try again after some time :(",
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public class FetchScheduleTask extends AsyncTask<String, String, String> {
        TrainSchaduleActivity activity;
        /**
         * Created with the outer activity as context along with the task, shown in onPreExecute
         * and dismissed in onResult.
         */
        public ProgressDialog progressDialog = new ProgressDialog(TrainSchaduleActivity.this);

        public FetchScheduleTask(TrainSchaduleActivity activity) {
            this.activity = activity;
        }

        protected String fetchSchedule(String... params) {
            // params[0] is the train number and is appended to the query string as is. The second
            // argument becomes the Referer header.
            return activity.fetcher.fetch("https://railenquiry.in/enquiry/route.php?trainno=" +
                    params[0], "http://railenquiry.in");
        }

        protected void onResult(String result) {
            progressDialog.dismiss();
            // Runs on the UI thread, so parsing can update views. A failed fetch still reaches
            // parseSchedule, which then shows the retry dialog.
            activity.parseSchedule(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchSchedule(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading ...");
            // Cancelling the progress dialog, for example with back, cancels the task and closes
            // the screen.
            this.progressDialog.setOnCancelListener(new FetchCancelListener(this));
            this.progressDialog.show();
        }

        class FetchCancelListener implements DialogInterface.OnCancelListener {
            final FetchScheduleTask task;

            FetchCancelListener(FetchScheduleTask task) {
                this.task = task;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                TrainSchaduleActivity activity = task.activity;
                // With cancel(true) the background thread is interrupted and onPostExecute is
                // skipped, so no parse runs after the screen closes.
                activity.fetchTask.cancel(true);
                activity.fetcher.disconnect();
                activity.finish();
            }
        }
    }

    class StationAdapter extends ArrayAdapter<StationInfo> {
        final TrainSchaduleActivity activity;

        public StationAdapter(TrainSchaduleActivity activity) {
            // The adapter wraps the activity's stations list itself rather than a copy made at
            // this point.
            super(activity, R.layout.tsd, activity.stations);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.tsd, viewGroup, false);
            }
            // Odd positions, the 2nd, 4th and later rows, get a light tint to alternate row
            // colors.
            if (position%2 != 0) {
                view.setBackgroundColor(Color.rgb(243, 234, 243));
            }
            StationInfo info = activity.stations.get(position);
            TextView textView = view.findViewById(R.id.tvSr);
            // The serial number is 1-based: position 0 shows "1".
            textView.setText((position+1)+"");
            textView = view.findViewById(R.id.tvStnName);
            textView.setText(info.getStationName());
            textView = view.findViewById(R.id.tvStnCode);
            textView.setText(info.getStationCode());
            textView = view.findViewById(R.id.tvArr);
            textView.setText(info.getArrival());
            textView = view.findViewById(R.id.tvDep);
            textView.setText(info.getDeparture());
            textView = view.findViewById(R.id.tvDay);
            // The day number and distance are the integers parsed in parseSchedule, shown through
            // toString.
            textView.setText(info.getDayNo().toString());
            textView = view.findViewById(R.id.tvDistance);
            textView.setText(info.getDistance().toString());

            return view;

        }
    }
}
