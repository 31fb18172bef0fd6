/*
 * Shows the route schedule and running days for one train. loadTimeTable checks connectivity and
 * starts ScheduleLoadTask, whose onPostExecute runs on the main thread. It reads the "traincode"
 * preference written by the search screen, splits it into name and number, and queues a Volley GET
 * for that train. The success listener parses the JSON into row maps for TimetableAdapter, turns
 * the running-day circles green and reveals the live-status button. A parse or network failure
 * hides the spinner and offers Retry, which calls loadTimeTable again, or Cancel, which finishes
 * the activity.
 */
package com.fensabex.railways.pnr;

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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable extends BaseActivity {

	/**
	 * Day tokens parsed from a response are appended here and read back in the same callback to
	 * choose which day circles to colour.
	 */
	ArrayList<String> daysRunning = new ArrayList<String>();
	private RecyclerView recyclerView;

	/**
	 * Returns true only when the mobile or the Wi-Fi NetworkInfo reports connected; only these two
	 * types are queried. A null context or a missing ConnectivityManager gives false.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			final NetworkInfo mobNetInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			final NetworkInfo wifiNetInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final boolean isMobile = (mobNetInfo != null) ? mobNetInfo
					.isConnected() : false;
			final boolean isWifi = (wifiNetInfo != null) ? wifiNetInfo
					.isConnected() : false;
			if (isMobile || isWifi) {
				return true;
			} else {
				return false;
			}
		}
	}
	
    private LinearLayoutManager createLayoutManager() {
        // Using a vertical LinearLayoutManager
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

	/**
	 * Each map is one station, keyed station, arrival, departure, distance, halt, platform and
	 * day. The list object is handed to TimetableAdapter as is, so it must keep these keys.
	 */
	List<HashMap<String, String>> scheduleRows;
	AVLoadingIndicatorView progressBar;
	TextView monTextView;
	TextView tueTextView;
	TextView wedTextView;
	TextView thuTextView;
	TextView friTextView;
	TextView satTextView;
	TextView sunTextView;
	TextView liveStatusButton;
	TextView trainNameView;
	String trainName = "";
	SharedPreferences prefs;
	/**
	 * Stays empty until onPostExecute runs; after that it holds only the number part of the stored
	 * value.
	 */
	String trainCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.timetable);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar()
				.setTitle(getResources().getString(R.string.route_details));

		// The search screen writes "traincode" to this same preferences file before starting this
		// activity.
		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app",
				Context.MODE_PRIVATE);
		trainNameView = (TextView) findViewById(R.id.trainname);
		monTextView = (TextView) findViewById(R.id.mon);
		tueTextView = (TextView) findViewById(R.id.tue);
		wedTextView = (TextView) findViewById(R.id.wed);
		thuTextView = (TextView) findViewById(R.id.thu);
		friTextView = (TextView) findViewById(R.id.fri);
		satTextView = (TextView) findViewById(R.id.sat);
		sunTextView = (TextView) findViewById(R.id.sun);

		liveStatusButton = (TextView) findViewById(R.id.Live_Status);

		// The listener reads trainCode when clicked, not when registered, so it passes whatever
		// number the last load parsed.
		liveStatusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(TimeTable.this, LiveStatusResult.class);
				i.putExtra("src", trainCode);
				startActivity(i);

			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.list);

		recyclerView.setLayoutManager(createLayoutManager());
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		// List that contains the data for the list adapter
		scheduleRows = new ArrayList<HashMap<String, String>>();

		// Called last because the task callbacks use progressBar, recyclerView and the day views
		// bound above.
		loadTimeTable();

	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Offline, a non-cancelable dialog opens; Yes calls this method again, which re-checks the
	 * network and can show the dialog again, and No finishes the activity. Online, on HONEYCOMB
	 * and later the task runs on the thread-pool executor rather than the default serial one.
	 */
	public void loadTimeTable() {

		if (!isNetworkAvailable(TimeTable.this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					TimeTable.this);

			builder.setMessage(
					"Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadTimeTable();

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});

			AlertDialog alert = builder.create();

			alert.show();
		}

		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ScheduleLoadTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new ScheduleLoadTask().execute();
		}
	}

	/**
	 * doInBackground returns null, so the real work is in onPostExecute on the main thread. There
	 * it only builds and queues a Volley request; Volley does the network call off the main thread
	 * and delivers both listeners back on it.
	 */
	public class ScheduleLoadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Chooses between the two base URLs below. It starts true and the shown code never changes
		 * it.
		 */
		boolean usePrimaryServer = true;

		protected void onPreExecute() {
			super.onPreExecute();
			// Every end path below hides this again: the success path, both error dialogs and the
			// outer catch.
			progressBar.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// The stored value is expected as "<name> - <number>"; everything before the last
				// hyphen becomes the display name and everything after it the train number. For
				// "Express - 12963" that gives "Express" and "12963". A value with no hyphen, like
				// the default, is all number and no name.
				trainCode = prefs.getString("traincode", "12963");
				trainName = trainCode.substring(0, Math.max(trainCode.lastIndexOf("-"), 0)).trim();
				System.out.println("ABC:: :: nameTrain:: "+trainName);
				// With no hyphen, lastIndexOf gives -1, so +1 starts at 0 and the whole value is
				// kept. Above, Math.max turns that -1 into 0, so the name is substring(0, 0),
				// which is empty, instead of a call that throws.
				trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1, trainCode.length()).trim();

				/*
				 * Building the schedule request for the selected train
				 */
				String url = usePrimaryServer ? "http://timetable-api.example/api/newtrainschedule?trainNum="
						+ trainCode
						: "http://backup-api.example/newtrainschedule?trainNum="
								+ trainCode;

				// The response arrives as a raw String and is parsed by hand in onResponse; any
				// parse exception falls into the catch that shows the server-error dialog.
				StringRequest req = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {

								try {

									// Gets an object from the JSON String
									JSONObject json = new JSONObject(response);
									// Rows left by an earlier, failed parse are dropped.
									scheduleRows.clear();

									// Place the data of days running and put in
									// the string array
									String[] data = json.getString("daysRunning").split(": ")[1].split(" ");
									// The value of daysRunning is cut at ": " and its second piece
									// is split on spaces; for example "Runs On: MON WED" gives MON
									// and WED. A value without ": " throws at index [1] and ends
									// in the error dialog.
									for (int i = 0; i < data.length; i++) {
										daysRunning.add(data[i].trim());
										System.out.println("ABC:: :: data:::" + daysRunning.get(i));
									}
									System.out
											.println("ABC:: :: data.size(background)::: "
													+ daysRunning.size());
									// Get the JSON array of schedule data
									JSONArray jArray = json
											.getJSONArray("scheduleData");

									// Place the JSON object's data into the
									// list
									for (int k = 0; k < jArray.length(); k++) {
										// Get a single object from the array
										JSONObject internalJson = jArray
												.getJSONObject(k);

										// Create a HashMap to represent the
										// data to be placed
										HashMap<String, String> row = new HashMap<String, String>();

										// Add the data to the row <HashMap>
										row.put("station",
												internalJson
														.getString("stationName"));
										// Each getString throws if its key is missing. That aborts
										// the loop with earlier rows already added to
										// scheduleRows; the clear() above drops them on the next
										// successful response.
										row.put("arrival",
												internalJson
														.getString("arrivalTime"));
										row.put("departure",
												internalJson
														.getString("departureTime"));
										row.put("distance",
												internalJson
														.getString("distance"));
										// The adapter's "halt" key is filled from the response's
										// avgDelay field.
										row.put("halt",
												internalJson
														.getString("avgDelay"));
										row.put("platform",
												internalJson
														.getString("platform"));
										row.put("day",
												internalJson
														.getString("day"));

										// Add the row to the schedule list
										// shown by the RecyclerView
										scheduleRows.add(row);

									}

									// A bare number leaves the name empty, so the view keeps its
									// layout text in that case.
									if(!trainName.equals("")){
										trainNameView.setText(trainName);
									}
									
									// The live-status button is only made visible here, after a
									// whole response has parsed.
									liveStatusButton.setVisibility(View.VISIBLE);
									System.out
											.println("ABC:: :: data.size(post)::: "
													+ daysRunning.size());
									// Color the circles of days running green
									for (int c = 0; c < daysRunning.size(); c++) {
										// Matching ignores case, and any token other than the
										// seven day abbreviations is skipped. Circles are only
										// ever set green here, never reset.
										if (daysRunning.get(c)
												.equalsIgnoreCase("MON"))
											monTextView.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(c)
												.equalsIgnoreCase("TUE"))
											tueTextView.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(c)
												.equalsIgnoreCase("WED"))
											wedTextView.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(c)
												.equalsIgnoreCase("THU"))
											thuTextView.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(c)
												.equalsIgnoreCase("FRI"))
											friTextView.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(c)
												.equalsIgnoreCase("SAT"))
											satTextView.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(c)
												.equalsIgnoreCase("SUN"))
											sunTextView.setBackgroundResource(R.drawable.ovel_green);
									}

									// Adapter binding the rows of the list
									// with the data from scheduleRows
									TimetableAdapter scheduleAdapter = new TimetableAdapter(
											TimeTable.this, scheduleRows);

									Log.i("BEFORE",
											"<<------------- Before SetAdapter-------------->>");
									// A new adapter is built for each load instead of notifying an
									// existing one.
									recyclerView.setAdapter(scheduleAdapter);
									Log.i("AFTER",
											"<<------------- After SetAdapter-------------->>");

									progressBar.setVisibility(View.GONE);

								} catch (Exception e) {
									// Any exception thrown while hiding the spinner or building
									// the dialog is discarded.
									try{
									progressBar.setVisibility(View.GONE);
									new AlertDialog.Builder(TimeTable.this)
											.setTitle(getResources().getString(R.string.server_error))
											.setMessage(
													getResources()
															.getString(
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

															// Retry goes back through loadTimeTable, so
															// connectivity is checked again and a new task
															// re-reads the "traincode" preference.
															loadTimeTable();

														}
													}).create()
											.show();
									}
									catch(Exception n){}
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								// A Volley failure, such as no response or an error status, gets
								// the same dialog as a parse failure.
								try { 
									progressBar.setVisibility(View.GONE);
									new AlertDialog.Builder(TimeTable.this)
											.setTitle(getResources().getString(R.string.server_error))
											.setMessage(
													getResources()
															.getString(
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

															loadTimeTable();

														}
													}).create()
											.show();

								}

								catch (Exception e) {
								}

							}
						});

				// Add the request to the RequestQueue.
				AppController.getInstance().addToRequestQueue(req,
						"cancelled_obj_req");

			} catch (Exception e) {
				// A failure while reading the preference or queuing the request only hides the
				// spinner; no dialog is shown.
				progressBar.setVisibility(View.GONE);
			}

		}

	}

}
