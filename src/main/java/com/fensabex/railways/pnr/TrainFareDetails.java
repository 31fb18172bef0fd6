/*
 * Shows the fare breakdown for one train journey. onCreate reads the train, stations, date, class
 * and quota from the launching intent, splits the 'name-code' strings, builds a GET query URL and
 * calls loadFares. loadFares checks for a wifi or mobile connection and either starts fetchFares
 * or asks the user to connect. fetchFares sends the request through AndroidNetworking, stores each
 * fareDetail entry as a map in fareRows and writes the first twelve into fixed title and amount
 * views. Failures hide the progress indicator and offer Retry, which re-enters loadFares, or
 * Cancel, which finishes the activity; isActive, kept by onPause and onResume, decides whether
 * some of these dialogs appear.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields carry the parsed intent values, the request URL and the parsed fare rows from
 * onCreate to the network callback.
 */
public class TrainFareDetails extends BaseActivity {

	TextView fromText, toText, trainNameView;

	/**
	 * Returns true only when the mobile or wifi network reports connected; a null context, a
	 * missing ConnectivityManager or any other network type gives false.
	 */
	public static final boolean isNetworkAvailable(Context ctx) {
		if (ctx == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileConn = false, isWifiConn = false;
		if (mobile != null) {
			isMobileConn = mobile.isConnected();
		}
		if (wifi != null) {
			isWifiConn = wifi.isConnected();
		}
		boolean online = false;
		online = isWifiConn || isMobileConn;
		return online;
	}

	/**
	 * Filled once in onCreate from intent extras; source and destination arrive as 'name-code'
	 * strings and are split into the Name and Code fields.
	 */
	String trainNameNo, source, destination, day, month, year, travelClass, quota, sourceCode, destinationCode,
			sourceName, destinationName, trainNo;
	AVLoadingIndicatorView progressBar;

	/**
	 * One map per fareDetail entry with the keys fare_type and fare, in reply order; the display
	 * step reads indexes 0 to 11 by position.
	 */
	ArrayList<HashMap<String, String>> fareRows = new ArrayList<HashMap<String, String>>();
	/**
	 * Built once in onCreate, so every retry sends the same query.
	 */
	String fareUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_fare_details);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry1));
		fromText = (TextView) findViewById(R.id.from);
		toText = (TextView) findViewById(R.id.to);
		trainNameView = (TextView) findViewById(R.id.train_name_code);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		// Every extra read here must be present: day and month go to Integer.parseInt, and the
		// train and station strings are cut at their last '-', so a null value, a non-numeric day
		// or month, or a string without '-' throws before the screen is filled.
		trainNameNo = getIntent().getStringExtra("train_name_no");
		source = getIntent().getStringExtra("src");
		destination = getIntent().getStringExtra("dst");
		day = getIntent().getStringExtra("day");
		month = getIntent().getStringExtra("month");
		year = getIntent().getStringExtra("year");
		travelClass = getIntent().getStringExtra("class");
		quota = getIntent().getStringExtra("quota");
		// Pads to two digits for the dd-mm-yyyy date in the URL: day '5' becomes '05', while '12'
		// is left alone.
		if (Integer.parseInt(day) < 10)
			day = "0" + day;
		if (Integer.parseInt(month) < 10)
			month = "0" + month;
		// Splits at the last '-', so hyphens inside the name survive: 'ABC-XYZ EXP - 12345' gives
		// the name 'ABC-XYZ EXP ' and the number ' 12345', trimmed to '12345'.
		String trainName = trainNameNo.substring(0, trainNameNo.lastIndexOf("-"));
		trainNo = trainNameNo.substring(trainNameNo.lastIndexOf("-") + 1, trainNameNo.length());
		trainNo = trainNo.trim();
		// Same split for stations: 'NEW TOWN-NTW' yields the code 'NTW' and the name 'NEW TOWN'.
		sourceCode = source.substring(source.lastIndexOf("-") + 1, source.length());
		destinationCode = destination.substring(destination.lastIndexOf("-") + 1, destination.length());
		sourceName = source.substring(0, source.lastIndexOf("-"));
		destinationName = destination.substring(0, destination.lastIndexOf("-"));
		fromText.setText(sourceName);
		toText.setText(destinationName);
		trainNameView.setText(trainNameNo);
		// Every part is trimmed; with day 5 and month 3 the date parameter reads dt=05-03-
		// followed by the year.
		fareUrl = "http://api.indianrails.in/fare?trainNo=" + trainNo.trim() + "&dt=" + day.trim() + "-" + month.trim()
				+ "-" + year.trim() + "&sourceStation=" + sourceCode.trim() + "&destinationStation="
				+ destinationCode.trim() + "&class=" + travelClass.trim() + "&quota=" + quota.trim();
		// The first request starts as soon as the screen is built; nothing is restored from
		// savedInstanceState, so each recreation fetches again.
		loadFares();
	}

	/**
	 * True between onResume and onPause; the network callbacks read it to skip building error
	 * dialogs while the activity is in the background.
	 */
	private boolean isActive = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		isActive = false;
		super.onPause();
	}

	@Override
	public void onResume() {

		isActive = true;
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
	 * Entry point for the first load and for every Retry button. With no connection it shows a
	 * non-cancelable dialog, so the user must pick Yes, which calls loadFares again and re-checks,
	 * or No, which finishes the activity; tapping Yes while still offline just shows the dialog
	 * again.
	 */
	@SuppressLint("NewApi")
	public void loadFares() {
		if (isNetworkAvailable(this)) {
			fetchFares();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							loadFares();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							finish();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Shows the progress indicator and sends a high-priority GET for fareUrl; the listener runs
	 * later, and each outcome it handles hides the indicator again.
	 */
	private void fetchFares() {
		progressBar.setVisibility(View.VISIBLE);
		final ANRequest.GetRequestBuilder reqDetail = AndroidNetworking.get(fareUrl);
		reqDetail.setPriority(Priority.HIGH);
		reqDetail.build().getAsJSONObject(new JSONObjectRequestListener() {
			@Override
			public void onResponse(final JSONObject response) {
				try {
					String message;
					// A reply counts as success only when it carries fareDetail; each element must
					// have fareType and fare, or getString throws and the outer catch reports a
					// generic error.
					if (response.has("fareDetail")) {
						// Rows of an earlier reply, kept when it failed, are dropped first.
						fareRows.clear();
						JSONArray fareArray = response.getJSONArray("fareDetail");
						for (int i = 0; i < fareArray.length(); i++) {
							JSONObject fareObj = fareArray.getJSONObject(i);
							HashMap<String, String> fareData = new HashMap<String, String>();
							fareData.put("fare_type", fareObj.getString("fareType"));
							fareData.put("fare", fareObj.getString("fare"));
							fareRows.add(fareData);
						}
					} else {
						// Uses the server's error text when present, otherwise a fixed message.
						if (response.has("error")) {
							message = response.getString("error");
						} else
							message = "Error in getting data. Please try again later.";
						// Keeps the text before the last '-': 'No fare found - 7' becomes 'No fare
						// found ', trimmed when shown. Without a '-', lastIndexOf returns -1,
						// substring throws, and the empty catch leaves the message whole.
						try {
							message = message.substring(0, message.lastIndexOf("-"));
						} catch (Exception e) {
						}
						progressBar.setVisibility(View.GONE);
						// The indicator is hidden before the isActive check, so it clears even
						// when no dialog is shown.
						if (!isActive)
							return;

						// Dialog failures are caught here, so they never reach the outer catch and
						// open a second dialog.
						try {
							new AlertDialog.Builder(TrainFareDetails.this)
									.setTitle(getResources().getString(R.string.input_error)).setMessage(message.trim())
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											finish();
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loadFares();
										}
									}).create().show();
						} catch (Exception e) {
						}
						// Skips the row display below; fareRows keeps its earlier contents in this
						// case.
						return;

					}

					System.out.println("DATA ------ rowdata:: " + fareRows.size());
					// Reached only with fareDetail present, so an empty array ends here with the
					// invalid-train message. Unlike the other error dialogs, this one does not
					// consult isActive.
					if (fareRows.size() <= 0) {

						try {
							new AlertDialog.Builder(TrainFareDetails.this)
									.setTitle(getResources().getString(R.string.input_error))
									.setMessage(getResources().getString(R.string.enter_valid_train_no))
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											finish();
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loadFares();
										}
									}).create().show();
						} catch (Exception e) {
						}
					} else {

						// Rows map to views purely by position, so the reply needs at least twelve
						// entries in this order; with fewer, fareRows.get throws, views already
						// set keep their text, and the catch shows the generic error dialog.
						// Entries past index 11 are not shown.
						TextView base_fare_title = (TextView) findViewById(R.id.base_fare_title);

						TextView base_fare = (TextView) findViewById(R.id.base_fare);
						TextView resrvation_fare_title = (TextView) findViewById(R.id.reservation_fare_title);
						TextView reservation_fare = (TextView) findViewById(R.id.reservation_fare);
						TextView superfast_fare_title = (TextView) findViewById(R.id.superfast_fare_title);
						TextView superfast_fare = (TextView) findViewById(R.id.superfast_fare);
						TextView fuel_fare_title = (TextView) findViewById(R.id.fuel_fare_title);
						TextView fuel_fare = (TextView) findViewById(R.id.fuel_fare);
						TextView concession_fare_title = (TextView) findViewById(R.id.concession_fare_title);
						TextView concession_fare = (TextView) findViewById(R.id.concession_fare);
						TextView tatkal_fare_title = (TextView) findViewById(R.id.tatkal_fare_title);
						TextView tatkal_fare = (TextView) findViewById(R.id.tatkal_fare);
						TextView service_fare_title = (TextView) findViewById(R.id.service_fare_title);
						TextView service_fare = (TextView) findViewById(R.id.service_fare);
						TextView other_fare_title = (TextView) findViewById(R.id.other_fare_title);
						TextView other_fare = (TextView) findViewById(R.id.other_fare);
						TextView catering_fare_title = (TextView) findViewById(R.id.catering_fare_title);
						TextView catering_fare = (TextView) findViewById(R.id.catering_fare);
						TextView dynamic_fare_title = (TextView) findViewById(R.id.dynamic_fare_title);
						TextView dynamic_fare = (TextView) findViewById(R.id.dynamic_fare);
						TextView total_fare_title = (TextView) findViewById(R.id.total_fare_title);
						TextView total_fare = (TextView) findViewById(R.id.total_fare);
						TextView wp_service_tax_title = (TextView) findViewById(R.id.wp_service_tax_title);
						TextView wp_service_tax = (TextView) findViewById(R.id.wp_service_tax);

						// Each amount is prefixed with the R.string.Rs text, so a fare of '450'
						// shows as that prefix followed by 450.
						base_fare_title.setText(fareRows.get(0).get("fare_type"));
						base_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(0).get("fare"));

						resrvation_fare_title.setText(fareRows.get(1).get("fare_type"));
						reservation_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(1).get("fare"));

						superfast_fare_title.setText(fareRows.get(2).get("fare_type"));
						superfast_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(2).get("fare"));

						fuel_fare_title.setText(fareRows.get(3).get("fare_type"));
						fuel_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(3).get("fare"));

						concession_fare_title.setText(fareRows.get(4).get("fare_type"));
						concession_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(4).get("fare"));

						tatkal_fare_title.setText(fareRows.get(5).get("fare_type"));
						tatkal_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(5).get("fare"));

						service_fare_title.setText(fareRows.get(6).get("fare_type"));
						service_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(6).get("fare"));

						other_fare_title.setText(fareRows.get(7).get("fare_type"));
						other_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(7).get("fare"));

						catering_fare_title.setText(fareRows.get(8).get("fare_type"));
						catering_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(8).get("fare"));

						dynamic_fare_title.setText(fareRows.get(9).get("fare_type"));
						dynamic_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(9).get("fare"));

						total_fare_title.setText(fareRows.get(10).get("fare_type"));
						total_fare.setText(getResources().getString(R.string.Rs) + fareRows.get(10).get("fare"));

						wp_service_tax_title.setText(fareRows.get(11).get("fare_type"));
						wp_service_tax.setText(getResources().getString(R.string.Rs) + fareRows.get(11).get("fare"));

					}
					// Runs after both the empty and the filled case.
					progressBar.setVisibility(View.GONE);
				} catch (Exception ex) {
					// Reached on JSON errors, missing keys or a fare list shorter than twelve rows
					// in the steps above.
					progressBar.setVisibility(View.GONE);
					System.out.println("DATA ------ (ERROR) catch:: " + ex.getMessage());
					if (isActive) {
						try {
							new AlertDialog.Builder(TrainFareDetails.this)
									.setTitle(getResources().getString(R.string.input_error))
									.setMessage("Error in getting data. Please try again later.")
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											finish();
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loadFares();
										}
									}).create().show();
						} catch (Exception e) {
						}
					}
				}

			}

			@Override
			public void onError(ANError error) {
				System.out.println("DATA ------ (ERROR) onError:: " + error.getMessage());
				progressBar.setVisibility(View.GONE);
				if (isActive) {
					try {
						new AlertDialog.Builder(TrainFareDetails.this)
								.setTitle(getResources().getString(R.string.input_error))
								.setMessage("Error in getting data. Please try again later.")
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finish();
									}
								}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadFares();
									}
								}).create().show();
					} catch (Exception e) {
					}
				}
			}
		});
	}

}
