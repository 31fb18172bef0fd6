/*
 * Searches for trains between two stations, taking both station labels from the launching intent
 * and the start date from stored preferences. onCreate cuts each label down to its station code
 * and starts FetchTrainsTask. On a background thread the task takes one of two paths: it fetches a
 * JSON train list and passes it to parseTrains, or it posts a search form to the railway site and
 * reads the rows of the returned results table. Both paths append row maps to the shared
 * trainResults list. onPostExecute then, on the UI thread, either hands that list to
 * TrainResultAdapter2 or shows a "no train" dialog whose button ends the activity.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.HttpFetcher;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Owns the state shared by the search task. trainResults is filled on the background thread and
 * read in onPostExecute, and prefs supplies the stored date, year and class option to both paths.
 */
public class FindTrainresult extends BaseActivity {
	ListView resultList;
	TextView fromText, toText;
	/**
	 * After onCreate these hold only the part of each intent label after its first dash, and both
	 * are sent as station codes.
	 */
	String srcCode, dstCode;
	/**
	 * Parsed once in onCreate from the stored "day" and "month" strings; they are the starting
	 * date for every row that is built.
	 */
	int day, month;
	AVLoadingIndicatorView progressBar;

	/**
	 * Rows are only ever appended, never cleared, so a second task on the same activity adds its
	 * rows after the first task's.
	 */
	List<HashMap<String, String>> trainResults;
	ArrayList<ArrayList<String>> classLists;
	SharedPreferences prefs;
	/**
	 * Taken from the first "table.table_border_both_left" of the scraped page; when no page or
	 * table is found it keeps whatever value it already held.
	 */
	Element resultTable;
	/**
	 * Preference key whose boolean chooses the path in doInBackground: true (also the default when
	 * the key is absent) selects the JSON request, false selects the table scrape.
	 */
	public String fetchingKey = "data_fetching";

	/**
	 * Checks whether a mobile or wifi connection is available.
	 */
	public final static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			return false;
		} else {
			NetworkInfo netMobile = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo netWifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean mobile = netMobile != null ? netMobile.isConnected()
					: false;
			boolean wifi = netWifi != null ? netWifi.isConnected() : false;
			return mobile || wifi ? true : false;
		}
	}

	public void setDataFetching(boolean fetching) {
		// apply() updates the in-memory preferences at once, so a following isDataFetching() call
		// on the same file already sees the new value even before it is written to disk.
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(fetchingKey, fetching);
		editor.apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.train_results));

		fromText = (TextView) findViewById(R.id.from);
		toText = (TextView) findViewById(R.id.to);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll1);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		resultList = (ListView) findViewById(R.id.list);
		fromText.setText(getIntent().getStringExtra("src"));
		toText.setText(getIntent().getStringExtra("dst"));
		srcCode = getIntent().getStringExtra("src");
		dstCode = getIntent().getStringExtra("dst");
		// Keeps the full source label before srcCode is cut down, so that the whole label can be
		// stored below.
		String src = srcCode;

		try {
			// Keeps the text after the first dash, trimmed: "Some City - ABC" becomes "ABC". A
			// label without a dash gives indexOf -1, so the whole label is kept, trimmed.
			srcCode = srcCode.substring(srcCode.indexOf("-") + 1,
					srcCode.length()).trim();

			dstCode = dstCode.substring(dstCode.indexOf("-") + 1,
					dstCode.length()).trim();
			// From here on getPrefs() returns this file, because prefs is no longer null; its
			// "railway_app" fallback applies only when this line was never reached.
			prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app",
					Context.MODE_PRIVATE);
			prefs.edit().putString("fare_source_name", src).commit();
			// Integer.parseInt("") throws when the key is absent, which ends onCreate in the empty
			// catch before startFetch is called.
			day = Integer.parseInt(prefs.getString("day", ""));
			month = Integer.parseInt(prefs.getString("month", ""));
			trainResults = new ArrayList<HashMap<String, String>>();
			classLists = new ArrayList<ArrayList<String>>();
			startFetch();
		} catch (Exception ex) {

		}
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

	public boolean isDataFetching() {
		// Reads the flag from whichever file getPrefs() returns, which after onCreate is the file
		// opened there.
		return getPrefs().getBoolean(fetchingKey, true);
	}

	public SharedPreferences getPrefs() {
		if (prefs == null) {
			// Opened only while prefs is still null, which happens when onCreate failed before
			// assigning it.
			prefs = getSharedPreferences("railway_app", MODE_PRIVATE);
		}

		return prefs;
	}

	/** Start fetching data */
	@SuppressLint("NewApi")
	public void startFetch() {
		if (!isNetworkAvailable(FindTrainresult.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FindTrainresult.this);
			builder.setMessage(
					"Unable to reach network\n\n"
							+ "please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startFetch();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			// executeOnExecutor runs the task on the shared thread pool rather than the serial
			// default executor. The "" argument is not read by doInBackground.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new FetchTrainsTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				// old phones
				new FetchTrainsTask().execute();
			}
		}
	}

	/**
	 * Maps a class option code to the position of that class in a train's "classes" string.
	 * parseTrains sets classMatched when the stored option's value equals the column it is
	 * reading, for example "SL" to "5" for the sixth character.
	 */
	static HashMap<String, String> classCodes = new HashMap<String, String>();
	static {
		classCodes.put("1A", "0");
		classCodes.put("2A", "1");
		classCodes.put("3A", "2");
		classCodes.put("3E", "3");
		classCodes.put("CC", "4");
		classCodes.put("SL", "5");
		classCodes.put("FC", "6");
		classCodes.put("2S", "7");
	}

	/**
	 * Incremented on the activity each time a scrape finds no results table.
	 */
	int retryCount = 0;

	/**
	 * Async task that searches the trains between the two stations, either
	 * through a JSON API or by reading the results table of
	 * indianrail.gov.in.
	 */
	public class FetchTrainsTask extends AsyncTask<String, Integer, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI thread.
		 */
		boolean failed = false;
		/**
		 * The table scrape adds one empty list per scraped row, so index i here matches the i-th
		 * row this task appended to trainResults.
		 */
		ArrayList<ArrayList<String>> classRows = new ArrayList<ArrayList<String>>();
		/**
		 * Starts true, which selects the first of the two JSON endpoints below.
		 */
		boolean useAppspot = true;

		@Override
		protected String doInBackground(String... params) {
			JSONObject trainJson = new JSONObject();

			// The flag defaults to true, so the JSON path is used unless it has been set to false.
			if (isDataFetching()) {

				String url = "";
				if (useAppspot) {
					url = "http://backend.example/api/findtrains?fromStation="
							+ srcCode + "&toStation=" + dstCode;
				} else {
					// direct call
					url = "http://api.indianrails.in/findtrains?fromStation="
							+ srcCode + "&toStation=" + dstCode;
				}

				HttpFetcher hf = new HttpFetcher();

				// A null response counts as failure and ends the task at once.
				String response = hf.fetch(url);

				if (response != null) {

					try {
						trainJson = new JSONObject(response);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					JSONArray trainsJsonArray = new JSONArray();

					try {
						trainsJsonArray = trainJson
								.getJSONArray("trainData");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}

					// A body that does not parse, or has no trainData, leaves the array empty, which is
					// reported below as no train.
					parseTrains(trainsJsonArray, getIntent(), prefs, day, month, trainResults);

					// An empty list after parseTrains's class and date filters counts as "no
					// train" even when the answer itself was well formed.
					if (trainResults.size() == 0) {
						failed = true;
						return null;
					}
				} else {
					failed = true;
					return null;
				}
			} else {
				// Read the results table of indianrail.gov.in
				try {
					// "ZZ" in the "day" extra means no date was chosen. A missing extra throws
					// here, and the outer catch turns that into failed = true.
					if (!getIntent().getStringExtra("day").equals("ZZ")) {
						// Search on the chosen date, up to three attempts
						Element doc = null;
						boolean loaded = false;
						int attempts = 0;
						// Attempts 0, 1 and 2 give at most three posts. If all three throw, doc
						// stays null, the select below throws into its empty catch, and
						// resultTable keeps its old value.
						while (!loaded && attempts <= 2) {
							try {
								Connection connection = Jsoup
										.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi");
								connection.header("Host", " www.indianrail.gov.in");
								connection.header("User-Agent",
										"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1");
								connection.header("Accept",
										"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
								connection.header("Accept-Language", "en-us,en;q=0.5");
								connection.header("Accept-Encoding", "gzip, deflate");
								connection.header("Connection", "keep-alive");
								connection.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html");
								connection.header("Content-Type",
										"application/x-www-form-urlencoded");
								// 15000 ms per attempt, so three timed-out attempts can hold this
								// thread for about 45 seconds.
								connection.timeout(15000);
								connection.data("lccp_src_stncode", srcCode);
								connection.data("lccp_dstn_stncode", dstCode);
								// "ZZ" is sent when no class option is stored, the same value
								// parseTrains treats as "any class".
								connection.data("lccp_classopt",
										prefs.getString("classopt", "ZZ"));
								connection.data("lccp_day",
										getIntent().getStringExtra("day"));
								connection.data("lccp_month",
										getIntent().getStringExtra("month"));
								connection.data("lccp_dep_time", "0");
								connection.data("lccp_depb_time", "24");
								connection.data("lccp_ari_time", "0");
								connection.data("lccp_arib_time", "24");
								connection.data("lccp_trn_type", "Z");
								connection.data("monitor", "ON");
								connection.data("lccp_ret_day",
										getIntent().getStringExtra("day"));
								connection.data("lccp_ret_month",
										getIntent().getStringExtra("month"));
								connection.data("submit2", "Get Details");
								doc = connection.post();
								loaded = true;
							} catch (Exception e) {
								attempts++;
							}
						}
						try {
							resultTable = doc.select(
									"table.table_border_both_left").get(0);
						} catch (Exception e) {
						}
						// A missing table sets the flag back to true, so the next run of the task
						// takes the JSON path.
						if (resultTable == null) {
							failed = true;
							setDataFetching(true);
							retryCount++;
							return null;
						}
						// The first two rows are skipped as headers; every later row becomes one
						// entry in trainResults.
						Iterator<Element> rows = resultTable.select("tr").iterator();
						int rowIndex = 0;
						while (rows.hasNext()) {
							Iterator<Element> cells = rows.next().select("td")
									.iterator();
							// the first two rows are headers
							if (rowIndex < 2) {
								rowIndex++;
								continue;
							}
							HashMap<String, String> newrow = new HashMap<String, String>();
							String srcStation = null;
							String trainCode = null;
							String dstStation = null;
							String trainName = null;
							int cellIndex = 0;
							String departure = null;
							String arrival = null;
							String duration = null;
							while (cells.hasNext()) {
								Element cell = cells.next();
								// Usually the next cell's index. Case 1 can add one more, so that
								// the next cell is read as index 3.
								int nextIndex = cellIndex + 1;
								switch (cellIndex) {
								case 0:
									trainCode = cell.text();
									trainName = trainCode;
									break;
								case 1:
									// Without a "#" the second cell is simply part of the name.
									// With one, the text before "#" is added to the name, the text
									// from "#" on becomes the departure, and case 2 is skipped.
									// That leaves srcStation null for the row, and case 3 then
									// puts its text in front of this departure.
									if (!cell.text().contains("#")) {
										trainName = trainName + " " + cell.text();
										break;
									}
									trainName = trainName
											+ " "
											+ cell.text().substring(0,
													cell.text().indexOf("#"));
									departure = cell.text().substring(
											cell.text().indexOf("#"),
											cell.text().length());
									nextIndex++;
									break;
								case 2: {
									departure = cell.text();
									String title = cell.attr("title");
									// A title such as "Station Code ABC" loses "Station Code" and
									// all spaces and becomes "ABC". A title containing "temporary"
									// is cut to its text before the first space instead, and that
									// throws if the title has no space.
									srcStation = !title.contains("temporary") ? title
											.replace("Station Code", "")
											.replace(" ", "") : title.substring(0,
											title.indexOf(" "));
									break;
								}
								case 3:
									departure = cell.text() + " " + departure;
									break;
								case 4: {
									arrival = cell.text();
									String title = cell.attr("title");
									dstStation = !title
											.contains("This Train is Temporary") ? title
											.replace("Station Code", "")
											.replace(" ", "") : title.substring(0,
											title.indexOf(" "));
									break;
								}
								case 5:
									arrival = cell.text() + " " + arrival;
									break;
								case 6:
									duration = cell.text();
									break;
								case 7:
									// Columns 7 to 13 hold the weekdays Monday to Sunday, and each
									// keeps its font colour attribute, which is empty when the
									// cell has no font element.
									newrow.put("Mon", cell.select("font").attr("color"));
									break;
								case 8:
									newrow.put("Tue", cell.select("font").attr("color"));
									break;
								case 9:
									newrow.put("Wed", cell.select("font").attr("color"));
									break;
								case 10:
									newrow.put("Thu", cell.select("font").attr("color"));
									break;
								case 11:
									newrow.put("Fri", cell.select("font").attr("color"));
									break;
								case 12:
									newrow.put("Sat", cell.select("font").attr("color"));
									break;
								case 13:
									newrow.put("Sun", cell.select("font").attr("color"));
									break;
								default:
									break;
								}
								cellIndex = nextIndex;
							}
							newrow.put("stationname", trainName);
							newrow.put("departure", departure);
							// The key is spelled "arrivel", as it is in the other two row
							// builders.
							newrow.put("arrivel", arrival);
							// Expects "HH:MM": "05:30" becomes "05 hours 30 minutes". A null
							// duration or one without a colon throws, and the outer catch marks
							// the task failed.
							String[] durationParts = duration.split(":");
							newrow.put("travel", durationParts[0] + " hours "
									+ durationParts[1] + " minutes");
							newrow.put("traincode", trainCode);
							newrow.put("srccode", srcStation);
							newrow.put("dstcode", dstStation);
							// Dated search results all use the stored day, month and year. No shift
							// to a running day is made here.
							newrow.put("date", String.valueOf(day));
							newrow.put("month", String.valueOf(month));
							newrow.put("year", prefs.getString("year", ""));
							newrow.put("speed", "");
							newrow.put("distance", "");
							newrow.put("time", "");
							newrow.put("pantry", "");
							// Scraped rows carry no fares, so each gets an empty list.
							ArrayList<String> fareList = new ArrayList<String>();
							trainResults.add(newrow);
							classRows.add(fareList);
						}
						// Success does not depend on the row count: a table with only header rows
						// gives an empty list, an empty adapter and no dialog.
						return null;
					} else {
						// Search without a date, up to three attempts
						Element doc = null;
						boolean loaded = false;
						int attempts = 0;
						// Same three-attempt loop as the dated search, but the form has no day or
						// month fields.
						while (!loaded && attempts <= 2) {
							try {
								Connection connection = Jsoup
										.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi");
								connection.header("Host", "www.indianrail.gov.in");
								connection.header("User-Agent",
										"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1");
								connection.header("Accept",
										"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
								connection.header("Accept-Language", "en-us,en;q=0.5");
								connection.header("Accept-Encoding", "gzip, deflate");
								connection.header("Connection", "keep-alive");
								connection.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html");
								connection.header("Content-Type",
										"application/x-www-form-urlencoded");
								connection.timeout(15000);
								connection.data("lccp_src_stncode", srcCode);
								connection.data("lccp_dstn_stncode", dstCode);
								connection.data("lccp_classopt",
										prefs.getString("classopt", "ZZ"));
								connection.data("lccp_dep_time", "0");
								connection.data("lccp_depb_time", "24");
								connection.data("lccp_ari_time", "0");
								connection.data("lccp_arib_time", "24");
								connection.data("lccp_trn_type", "Z");
								connection.data("monitor", "ON");
								connection.data("submit2", "Get Details");
								doc = connection.post();
								loaded = true;
							} catch (Exception e) {
								attempts++;
							}
						}
						System.out.println("doc:::::::::::::: " + doc);
						try {
							resultTable = doc.select(
									"table.table_border_both_left").get(0);
						} catch (Exception e) {
						}
						if (resultTable == null) {
							failed = true;
							setDataFetching(true);
							retryCount++;
							return null;
						}
						Iterator<Element> rows = resultTable.select("tr").iterator();
						// Built from the stored year, month and day strings. getActualMaximum then
						// gives the month length used as the rollover point. The stored month counts
						// from 1 and GregorianCalendar's from 0. Missing or non-numeric values throw
						// here, and the outer catch turns that into failed = true.
						Calendar currentCal = new GregorianCalendar(
								Integer.parseInt(prefs.getString("year", "")),
								Integer.parseInt(prefs.getString("month", "")) - 1,
								Integer.parseInt(prefs.getString("day", "")));
						// Today's weekday comes from the device clock in US abbreviations ("Mon"
						// to "Sun") and does not depend on the stored date.
						String currentDay = new SimpleDateFormat("E", Locale.US)
								.format(new Date());
						int maximumDaysAllowed = currentCal
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						int rowIndex = 0;
						while (rows.hasNext()) {
							Iterator<Element> cells = rows.next().select("td")
									.iterator();
							// the first two rows are headers
							if (rowIndex < 2) {
								rowIndex++;
								continue;
							}
							HashMap<String, String> newrow = new HashMap<String, String>();
							// Each row starts again from the stored day and month, so one row's
							// forward shift does not carry over to the next.
							int temp_date = day;
							int temp_month = month;
							ArrayList<String> runDays = new ArrayList<String>();
							int position;
							// Maps today to a Monday-first index from 0 to 6. Any text that is not
							// Mon to Sat falls through to 6, Sunday.
							if ("Mon".equalsIgnoreCase(currentDay)) {
								position = 0;
							} else if ("Tue".equalsIgnoreCase(currentDay)) {
								position = 1;
							} else if ("Wed".equalsIgnoreCase(currentDay)) {
								position = 2;
							} else if ("Thu".equalsIgnoreCase(currentDay)) {
								position = 3;
							} else if ("Fri".equalsIgnoreCase(currentDay)) {
								position = 4;
							} else if ("Sat".equalsIgnoreCase(currentDay)) {
								position = 5;
							} else {
								position = 6;
							}
							String srcStation = null;
							String trainName = null;
							String dstStation = null;
							String departure = null;
							String arrival = null;
							String trainCode = null;
							int cellIndex = 0;
							while (cells.hasNext()) {
								Element cell = cells.next();
								int nextIndex = cellIndex + 1;
								switch (cellIndex) {
								case 0: {
									trainCode = cell.text();
									// Takes the third comma-separated part of the input's onclick
									// text and drops its first and last characters: "'ABC'" gives
									// "ABC". A part of one character or less gives null, and fewer
									// than three parts throws into the outer catch.
									String onclick = cell.select("input").attr("onclick")
											.split(",")[2];
									srcStation = onclick.length() > 1 ? onclick
											.substring(1, onclick.length() - 1)
											: null;
									trainName = trainCode;
									break;
								}
								case 1:
									if (!cell.text().contains("#")) {
										trainName = trainName + " " + cell.text();
										break;
									}
									trainName = trainName
											+ " "
											+ cell.text().substring(0,
													cell.text().indexOf("#"));
									departure = cell.text().substring(
											cell.text().indexOf("#"),
											cell.text().length());
									// Same cell shift as in the dated table, which skips the
									// departure-time column.
									nextIndex++;
									break;
								case 2:
									departure = cell.text();
									break;
								case 3:
									departure = cell.text() + " " + departure;
									break;
								case 4: {
									arrival = cell.text();
									String title = cell.attr("title");
									dstStation = !title
											.contains("This Train is Temporary") ? title
											.replace("Station Code", "")
											.replace(" ", "") : title.substring(0,
											title.indexOf(" "));
									break;
								}
								case 5:
									arrival = cell.text() + " " + arrival;
									break;
								case 6:
									// In this table the weekday columns start one column earlier,
									// at 6. Each cell's text ("Y" or "N") is also collected in
									// Monday-first order for the date shift.
									newrow.put("Mon", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								case 7:
									newrow.put("Tue", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								case 8:
									newrow.put("Wed", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								case 9:
									newrow.put("Thu", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								case 10:
									newrow.put("Fri", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								case 11:
									newrow.put("Sat", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								case 12:
									newrow.put("Sun", cell.select("font").attr("color"));
									runDays.add(cell.text());
									break;
								default:
									break;
								}
								cellIndex = nextIndex;
							}
							newrow.put("stationname", trainName);
							newrow.put("departure", departure);
							newrow.put("arrivel", arrival);
							// This table supplies no duration, so a fixed text is stored.
							newrow.put("travel", "Not Available");
							newrow.put("traincode", trainCode);
							newrow.put("srccode", srcStation);
							newrow.put("dstcode", dstStation);
							// Move the date forward to the next running day
							if (runDays.get(position).equalsIgnoreCase("N")) {
								boolean is_matched = false;
								for (int k = position + 1; k <= 6; k++) {
									System.out
											.println("1st for:::::::::::::::::::"
													+ currentDay);
									if (runDays.get(k).equalsIgnoreCase("Y")) {
										System.out.println("1st if");
										temp_date++;
										// The rollover limit stays the length of the stored month
										// even after temp_month has moved on. With a 30-day month,
										// day 30 plus one gives day 1 of the next month.
										if (temp_date > maximumDaysAllowed) {
											temp_month += 1;
											temp_date = 1;
										}
										is_matched = true;
										break;
									}
									System.out.println("1st else");
									temp_date++;
									if (temp_date > maximumDaysAllowed) {
										temp_month += 1;
										temp_date = 1;
									}
								}
								// Reached only when no "Y" lies after today in the week: the
								// days from Monday on are counted up to the first "Y".
								if (!is_matched) {
									// Example: today is Saturday (5) and the train runs only on
									// Monday. The first loop adds one day for Sunday without a
									// match, and k = 0 here then adds one more day on the "Y",
									// giving +2, which is Monday. A train with no "Y" at all is
									// moved forward six days in total.
									for (int k = 0; k < position; k++) {
										if (runDays.get(k).equalsIgnoreCase("Y")) {
											System.out.println("2st else");
											temp_date++;
											if (temp_date > maximumDaysAllowed) {
												temp_month += 1;
												temp_date = 1;
											}
											break;
										} else {
											System.out.println("2st if");
											temp_date++;
											if (temp_date > maximumDaysAllowed) {
												temp_month += 1;
												temp_date = 1;
											}
										}
									}
								}
							} else {
								// Today is not "N", so the row keeps the stored date unchanged.
								temp_date = day;
								temp_month = month;
							}
							System.out.println("Date::::::::::::::::" + temp_date);
							System.out.println("Month::::::::::::::::" + temp_month);
							// Example: 31 December in a 31-day month moved forward one day gives
							// temp_date 1 and temp_month 13, which is written as month 1 and
							// stored year + 1.
							newrow.put("date", String.valueOf(temp_date));
							// A date past December falls in January of the next year.
							newrow.put("month", String.valueOf(temp_month > 12 ? 1 : temp_month));
							newrow.put("year", String.valueOf(Integer.parseInt(prefs.getString("year", "")) + (temp_month > 12 ? 1 : 0)));
							newrow.put("speed", "");
							newrow.put("distance", "");
							newrow.put("time", "");
							newrow.put("pantry", "");
							ArrayList<String> fareList = new ArrayList<String>();
							trainResults.add(newrow);
							classRows.add(fareList);
						}
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (failed) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							FindTrainresult.this);
					alertDialog
							.setTitle(
									getResources().getString(R.string.sorry))
							.setMessage(
									getResources().getString(
											R.string.msg_no_train))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Close",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});

					alertDialog.create().show();
				} else {
					// The adapter receives trainResults itself, not a copy; classRows is not
					// passed to it.
					TrainResultAdapter2 adapter = new TrainResultAdapter2(
							FindTrainresult.this, trainResults,
							getSupportFragmentManager());
					Log.i("BEFORE",
							"<<------------- Before SetAdapter-------------->>");
					resultList.setAdapter(adapter);
					Log.i("AFTER",
							"<<------------- After SetAdapter-------------->>");
				}
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts, and hidden again in
			// onPostExecute.
			progressBar.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Reads the trains of a findtrains answer into rows, one a train kept, with every key that
	 * TrainResultAdapter2 shows; "class" and "fares" hold the train's class names and fares joined
	 * by commas. Trainresult reads its answer with this too.
	 */
	static void parseTrains(JSONArray trainsJsonArray, Intent intent, SharedPreferences prefs, int day, int month,
			List<HashMap<String, String>> trainResults) {
		// The string locals are declared outside the loop, so a train missing one of those keys
		// keeps the previous train's value. classMatched, by contrast, is reset for each train.
		boolean classMatched = false;
		String trainname = null, departurename = null, arrivalname = null, travel = null, traincode = null, originCode = null, destinationCode = null;
		for (int i = 0; i < trainsJsonArray.length(); i++) {
			classMatched = false;

			JSONObject thisTrain = null;
			try {
				thisTrain = trainsJsonArray.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			ArrayList<String> classRow = new ArrayList<String>();
			HashMap<String, String> newrow = new HashMap<String, String>();
			ArrayList<String> fareList = new ArrayList<String>();

			try {
				trainname = thisTrain.getString("trainName");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				departurename = thisTrain
						.getString("departureTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				arrivalname = thisTrain.getString("arrivalTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				travel = thisTrain.getString("duration");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				traincode = thisTrain.getString("trainNumber");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				thisTrain.getString("originStation")
						.substring(
								0,
								thisTrain.getString(
										"originStation").indexOf(
										"("));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				thisTrain
						.getString("destinationStation")
						.substring(
								0,
								thisTrain.getString(
										"destinationStation")
										.indexOf("("));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Takes the text between "(" and ")": "Some Station (ABC)" gives "ABC".
				originCode = thisTrain
						.getString("originStation")
						.substring(
								thisTrain.getString(
										"originStation").indexOf(
										"(") + 1,
								thisTrain.getString(
										"originStation").indexOf(
										")"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				destinationCode = thisTrain
						.getString("destinationStation")
						.substring(
								thisTrain.getString(
										"destinationStation")
										.indexOf("(") + 1,
								thisTrain.getString(
										"destinationStation")
										.indexOf(")"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String daysOfWeek = null;
			try {
				// One character per weekday, Monday first. A "0" marks a day the train does not
				// run, and any other character counts as running in the colour loop below.
				daysOfWeek = thisTrain.getString("daysOfWeek");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String classes = null;
			try {
				classes = thisTrain.getString("classes");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String distance = null;
			try {
				distance = thisTrain.getString("distance");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				thisTrain.getString("trainType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String speed = null;
			try {
				speed = thisTrain.getString("avgSpeed");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String pantry = null;
			try {
				pantry = thisTrain.getString("pantry");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			newrow.put("speed", speed);
			newrow.put("distance", distance);
			newrow.put("time", travel);
			newrow.put("pantry", pantry);

			// A train without fares keeps an empty list.
			JSONArray fares = new JSONArray();

			try {
				// Each fare is read with getString, so numbers are stored as their text.
				fares = thisTrain.getJSONArray("fares");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int k = 0; k < fares.length(); k++) {
				try {
					fareList.add(fares.getString(k));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			int temp_date = day;
			int temp_month = month;

			// The lookahead splits between every pair of characters: "1010000" becomes seven
			// one-character strings.
			String[] runDays = daysOfWeek.split("(?!^)");
			int temp_entered_day = -1;
			// With a chosen date, Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
			// That is why the Monday column below is compared with 2 and the Sunday column with 1.
			// Without a date the value stays -1, and flag can never be set.
			if (!intent.getStringExtra("day").equals("ZZ")) {
				String tempdate = intent.getStringExtra("day");
				String tempmonth = intent.getStringExtra("month");
				String tempyear = intent.getStringExtra("year");
				Calendar cal = Calendar.getInstance();
				cal.set(Integer.parseInt(tempyear),
						Integer.parseInt(tempmonth) - 1,
						Integer.parseInt(tempdate));
				temp_entered_day = cal.get(Calendar.DAY_OF_WEEK);
			}

			// Built from the stored year, month and day, with the month reduced by one for
			// GregorianCalendar. It is used only for the month length that limits the day
			// rollover.
			Calendar currentCal = new GregorianCalendar(
					Integer.parseInt(prefs.getString("year", "")),
					Integer.parseInt(prefs.getString("month", "")) - 1,
					Integer.parseInt(prefs.getString("day", "")));
			SimpleDateFormat formate = new SimpleDateFormat("E",
					Locale.US);
			String currentDay = formate
					.format(new java.util.Date());
			int maximumDaysAllowed = currentCal
					.getActualMaximum(Calendar.DAY_OF_MONTH);

			/**
			 * Index of today in the Monday-first daysOfWeek string
			 */
			int position = 0;

			if ("Mon".equalsIgnoreCase(currentDay)) {
				position = 0;
			} else if ("Tue".equalsIgnoreCase(currentDay)) {
				position = 1;
			} else if ("Wed".equalsIgnoreCase(currentDay)) {
				position = 2;
			} else if ("Thu".equalsIgnoreCase(currentDay)) {
				position = 3;
			} else if ("Fri".equalsIgnoreCase(currentDay)) {
				position = 4;
			} else if ("Sat".equalsIgnoreCase(currentDay)) {
				position = 5;
			} else {
				position = 6;
			}

			boolean flag = false;

			// Marks each weekday green when the train runs and red otherwise. flag becomes true
			// when the train runs on the weekday of the chosen date; for example, a date that
			// falls on a Wednesday has DAY_OF_WEEK 4 and matches column 2.
			for (int int_day = 0; int_day < runDays.length; int_day++) {

				switch (int_day) {
				case 0:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 2) {
							flag = true;
						}

						newrow.put("Mon", "green");

					} else {
						newrow.put("Mon", "red");
					}
					break;
				case 1:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 3) {
							flag = true;
						}
						newrow.put("Tue", "green");
					} else {
						newrow.put("Tue", "red");
					}
					break;
				case 2:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 4) {
							flag = true;
						}
						newrow.put("Wed", "green");
					} else {
						newrow.put("Wed", "red");
					}
					break;
				case 3:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 5) {
							flag = true;
						}
						newrow.put("Thu", "green");
					} else {
						newrow.put("Thu", "red");
					}
					break;
				case 4:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 6) {
							flag = true;
						}
						newrow.put("Fri", "green");
					} else {
						newrow.put("Fri", "red");
					}
					break;
				case 5:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 7) {
							flag = true;
						}
						newrow.put("Sat", "green");
					} else {
						newrow.put("Sat", "red");
					}
					break;
				case 6:
					if (!runDays[int_day].equals("0")) {
						if (temp_entered_day == 1) {
							flag = true;
						}
						newrow.put("Sun", "green");
					} else {
						newrow.put("Sun", "red");
					}
					break;
				}

			}

			// Eight class columns in the order 1A, 2A, 3A, 3E, CC, SL, FC, 2S, the same order as
			// the values in classCodes. A string shorter than eight characters throws in the loop
			// below.
			String[] classes_split = classes.split("(?!^)");

			// Only a "1" marks a class as available. Available classes are added to classRow in
			// column order: "01000100" gives "SECOND AC" then "SLEEPER CLASS", and classMatched is
			// set only for the column whose index equals the stored option's value.
			for (int j = 0; j < 8; j++) {

				switch (j) {
				case 0:
					if (!classes_split[j].equals("1")) {
						newrow.put("color_1a", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("0")) {
								classMatched = true;
							}

						}

						classRow.add("FIRST AC");
						newrow.put("color_1a", "green");

					}

					break;

				case 1:

					if (!classes_split[j].equals("1")) {
						newrow.put("color_2a", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("1")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}
						classRow.add("SECOND AC");
						newrow.put("color_2a", "green");

					}
					break;

				case 2:

					if (!classes_split[j].equals("1")) {
						newrow.put("color_3a", "red");

					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("2")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}
						classRow.add("THIRD AC");
						newrow.put("color_3a", "green");

					}
					break;

				case 3:
					if (!classes_split[j].equals("1")) {
						newrow.put("color_3e", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("3")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}
						classRow.add("3 AC ECONOMY");
						newrow.put("color_3e", "green");
					}
					break;

				case 4:
					if (!classes_split[j].equals("1")) {
						newrow.put("color_cc", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("4")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}
						classRow.add("AC CHAIR CAR");
						newrow.put("color_cc", "green");
					}
					break;

				case 5:
					if (!classes_split[j].equals("1")) {
						newrow.put("color_sl", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("5")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}
						classRow.add("SLEEPER CLASS");
						newrow.put("color_sl", "green");
					}
					break;

				case 6:
					if (!classes_split[j].equals("1")) {
						newrow.put("color_fc", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("6")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}

						classRow.add("FIRST CLASS");
						newrow.put("color_fc", "green");
					}

					break;

				case 7:
					if (!classes_split[j].equals("1")) {
						newrow.put("color_2s", "red");
					} else {
						if (!prefs.getString("classopt", "ZZ").equals(
								"ZZ")) {
							if (classCodes.get(
									prefs.getString("classopt", ""))
									.equals("7")) {
								classMatched = true;
								System.out.println("iii =" + j
										+ " classes_split: "
										+ classes_split[j]
										+ " for i = " + i);
							}
						}
						classRow.add("SECOND SEATING");
						newrow.put("color_2s", "green");
					}
					break;

				}

			}

			// Without a chosen date, move the date forward to the next running day
			if (intent.getStringExtra("day").equals("ZZ")) {
				// This JSON branch mirrors the table branch: one day is added per
				// scanned day up to the next '1', past Sunday on into next week.
				if (runDays[position].equalsIgnoreCase("0")) {
					// The scan is entered only when today's character is exactly "0", but inside
					// it any character other than "1" counts as a non-running day. Example: today
					// is Thursday (3) and the days are "1000010". At k = 4 a "0" adds one day, and
					// at k = 5 a "1" adds one more and stops, giving +2, which is Saturday.
					boolean is_matched = false;
					for (int k = position + 1; k <= 6; k++) {
						System.out
								.println("1st for:::::::::::::::::::"
										+ currentDay);
						if (!runDays[k].equalsIgnoreCase("1")) {
							System.out.println("1st else");
							temp_date++;
							if (temp_date > maximumDaysAllowed) {
								temp_month += 1;
								temp_date = 1;
							}
						} else {
							System.out.println("1st if");
							temp_date++;
							if (temp_date > maximumDaysAllowed) {
								temp_month += 1;
								temp_date = 1;
							}
							is_matched = true;
							break;
						}
					}
					// Wraps to Monday when nothing after today runs, adding one day per scanned
					// column up to and including the first "1".
					if (!is_matched) {
						for (int j = 0; j < position; j++) {
							if (!runDays[j].equalsIgnoreCase("1")) {
								System.out.println("2st if");
								temp_date++;
								if (temp_date > maximumDaysAllowed) {
									temp_month += 1;
									temp_date = 1;
								}
							} else {
								System.out.println("2st else");
								temp_date++;
								if (temp_date > maximumDaysAllowed) {
									temp_month += 1;
									temp_date = 1;
								}
								break;
							}
						}

					}
				}

			} else {
				// With a chosen date the row still carries the stored day and month, not the day
				// and month from the intent.
				temp_date = day;
				temp_month = month;
			}

			newrow.put("stationname", trainname);
			newrow.put("departure", departurename);
			newrow.put("arrivel", arrivalname);
			travel.split(".");
			newrow.put("travel", travel);
			newrow.put("traincode", traincode);
			newrow.put("srccode", originCode);
			newrow.put("dstcode", destinationCode);
			newrow.put("date", String.valueOf(temp_date));
			// A date past December falls in January of the next year.
			newrow.put("month", String.valueOf(temp_month > 12 ? 1 : temp_month));
			newrow.put("year", String.valueOf(Integer.parseInt(prefs.getString("year", "")) + (temp_month > 12 ? 1 : 0)));

			System.out.println("flag_class for " + i + " : "
					+ classMatched);

			// Both lists are joined with commas, so an empty list is stored as an empty string.
			newrow.put("class", TextUtils.join(",", classRow));
			newrow.put("fares", TextUtils.join(",", fareList));

			// Four filter cases. With no class and no date, every train is kept. A
			// date alone needs flag. A class alone needs classMatched. Both need both.
			if (prefs.getString("classopt", "ZZ").equals("ZZ")
					&& intent.getStringExtra("day").equals(
							"ZZ")) {
				// With neither a class nor a date chosen, the row is kept without checking flag or
				// classMatched.
				trainResults.add(newrow);

			} else if (prefs.getString("classopt", "ZZ").equals("ZZ")
					&& !intent.getStringExtra("day").equals(
							"ZZ")) {
				if (flag) {
					trainResults.add(newrow);
				}
			} else if (!prefs.getString("classopt", "ZZ").equals(
					"ZZ")
					&& intent.getStringExtra("day").equals(
							"ZZ")) {
				if (classMatched) {
					trainResults.add(newrow);
				}
			} else if (!prefs.getString("classopt", "ZZ").equals(
					"ZZ")
					&& !intent.getStringExtra("day").equals(
							"ZZ")) {
				if (flag) {

					if (classMatched) {
						trainResults.add(newrow);
					}
				}
			}
		}
	}
}
