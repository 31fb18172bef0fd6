/*
 * Fetches and shows the status of the PNR passed in the launching intent's "pnr" extra. onCreate
 * binds the views and opens the station database, then calls loadPnrStatus. loadPnrStatus either
 * shows a no-network dialog or starts PnrStatusFetchTask. The task parses the JSON reply on a
 * background thread into the activity's string fields. onPostExecute runs on the UI thread and
 * either offers a retry or copies those fields into the text views. It then builds the share text
 * and wires the live status, route, refund and share options.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.HttpFetcher;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import database.StationDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PnrStatusResult extends BaseActivity {
	SharedPreferences prefs;
	LinearLayout optionLayout, liveStatusLayout, refundLayout, shareLayout, routeLayout;

	AVLoadingIndicatorView progressIndicator;
	/**
	 * doInBackground fills these fields and onPostExecute reads them. They stay null until a fetch
	 * succeeds, and onPostExecute uses a null trainNo to hide the train options.
	 */
	String trainName, boardingPoint, reservationUpto, reservationUptoName, dateOfJourney, bookingStatus,
			currentStatus, boardingStationName, coachPosition, travelClass, trainNo, chartPrepared;
	/**
	 * The share message parts are rebuilt after every fetch from what the text views display, not
	 * from the raw fields.
	 */
	String pnrMessage, statusDetails, chartDetails;
	TextView trainNameText, fromText, toText, dateText, classText, bookingText,currentText, coachText, chartText;

	public PnrStatusResult() {
		trainName = null;
		boardingPoint = null;
		boardingStationName = null;
		bookingStatus = null;
		chartPrepared = null;
		travelClass = null;
		coachPosition = null;
		currentStatus = null;
		dateOfJourney = null;
		reservationUpto = null;
		reservationUptoName = null;
		trainNo = null;

	}

	/**
	 * The device counts as online when either the mobile or the Wi-Fi network reports connected. A
	 * null context, manager or network info counts as not connected, and no other transport type
	 * is checked.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager == null)
			return false;

		boolean _mobileAvailable = false;
		boolean _wifiAvailable = false;
		NetworkInfo mobileInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobileInfo != null) {
			_mobileAvailable = mobileInfo.isConnected();
		}
		if (wifiInfo != null) {
			_wifiAvailable = wifiInfo.isConnected();
		}
		return _mobileAvailable || _wifiAvailable;

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	StationDatabase loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pnrstatusresult);

		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolBar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1_details));

		trainNameText = (TextView) findViewById(R.id.trainname);
		fromText = (TextView) findViewById(R.id.from);
		toText = (TextView) findViewById(R.id.to);
		dateText = (TextView) findViewById(R.id.date);
		classText = (TextView) findViewById(R.id.cl);
		bookingText = (TextView) findViewById(R.id.booking);
		currentText = (TextView) findViewById(R.id.current);
		coachText = (TextView) findViewById(R.id.coach);
		chartText = (TextView) findViewById(R.id.chart);

		progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app",
				MODE_PRIVATE);
		// The station database is created and opened before the first fetch starts, and onDestroy
		// closes it.
		loader = new StationDatabase(this);
		loader.createDatabase();
		loader.openDatabase();
		loadPnrStatus();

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
	protected void onDestroy() {
		loader.closeDatabase();
		super.onDestroy();

	}

	public void loadPnrStatus() {
		// Offline case: the dialog cannot be cancelled. "Yes" runs this method again, which shows
		// another dialog if the device is still offline. "No" closes the activity.
		if (!isNetworkAvailable(PnrStatusResult.this)) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("Unable to reach network\n\n"
					+ "please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									loadPnrStatus();
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});
			AlertDialog alert1 = builder1.create();
			alert1.show();
		} else

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new PnrStatusFetchTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new PnrStatusFetchTask().execute();
		}

	}

	public class PnrStatusFetchTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set on the background thread when the fetch returns null or parsing throws.
		 * onPostExecute reads it after the background work ends.
		 */
		boolean hasError = false;
		@Override
		protected String doInBackground(String... urls) {
			try {
				HttpFetcher fetcher = new HttpFetcher();
				// The PNR extra is percent-encoded with Uri.encode before it is added to the
				// request path.
				String result = fetcher
						.fetch("https://api.confirmtkt.com/api/pnr/status/"
								+ Uri.encode(getIntent().getStringExtra("pnr")));

				if (result != null) {
					final JSONObject json = new JSONObject(result);
					// getJSONArray and getString throw JSONException when a key is missing, which
					// sets hasError. Only the first passenger is read, so an empty PassengerStatus
					// array also lands in the catch.
					JSONArray passengerStatus = json.getJSONArray("PassengerStatus");
					trainName = json.getString("TrainName");
					trainNo = json.getString("TrainNo");
					dateOfJourney = json.getString("Doj");
					travelClass = json.getString("Class");
					boardingStationName = json.getString("BoardingStationName");
					boardingPoint = json.getString("BoardingPoint");
					reservationUptoName = json.getString("ReservationUptoName");
					reservationUpto = json.getString("ReservationUpto");
					chartPrepared = json.getString("ChartPrepared");
					bookingStatus = passengerStatus.getJSONObject(0).getString(
							"BookingStatus");
					currentStatus = passengerStatus.getJSONObject(0).getString(
							"CurrentStatus");
					coachPosition = passengerStatus.getJSONObject(0).getString(
							"CoachPosition");

				} else {
					hasError = true;
				}

			} catch (JSONException e) {
				hasError = true;
			}

			// The return value is not used; results reach onPostExecute through the activity's
			// fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				// "Retry" calls loadPnrStatus, which checks the network again and starts a new
				// task. "Cancel" closes the activity.
				if (hasError) {
					new AlertDialog.Builder(PnrStatusResult.this)
							.setTitle(
									getResources().getString(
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
											loadPnrStatus();

										}
									}).create().show();

				} else {

					// Shows the name followed by the number in brackets: a name "X" with number
					// "12345" gives "X (12345)".
					trainNameText.setText(trainName + " (" + trainNo + ")");
					fromText.setText(boardingPoint + " ("
							+ boardingStationName + ")");
					toText.setText(reservationUpto + " (" + reservationUptoName
							+ ")");
					classText.setText(travelClass);
					dateText.setText(dateOfJourney);
					currentText.setText(currentStatus);
					bookingText.setText(bookingStatus);
					coachText.setText(coachPosition);
					// ChartPrepared is compared as text. Any value other than "true" shows the
					// not-prepared string. An exception anywhere in this block is swallowed, so
					// the next block still runs.
					if (chartPrepared.equals("true"))
						chartText.setText(getResources().getString(
								R.string.text_chart_prepared));
					else
						chartText.setText(getResources().getString(
								R.string.text_chart_not_prepared));

				}
			} catch (Exception e) {
			}

			// This block runs after both success and error. After an error, the indicator is
			// hidden and the share text is built from whatever the views already show.
			try {

				progressIndicator.setVisibility(View.GONE);
				pnrMessage = "Hello,\nPlease Find PNR Details:\n "
						+ trainNameText.getText().toString() + "from "
						+ fromText.getText().toString() + " To "
						+ toText.getText().toString() + "on "
						+ dateText.getText().toString();
				statusDetails = "\n \nBooking: \n"
						+ bookingText.getText().toString() + "\n \nCurrent: \n"
						+ currentText.getText().toString();
				chartDetails = "\n \n" + chartText.getText().toString();

				// The train options are only offered once a train number is known
				optionLayout = (LinearLayout) findViewById(R.id.option);
				// After a failed first fetch trainNo is still null, so the options stay hidden.
				// After an earlier successful fetch it keeps its old value.
				if (trainNo != null) {
					optionLayout.setVisibility(View.VISIBLE);
				} else {
					optionLayout.setVisibility(View.INVISIBLE);
				}

				liveStatusLayout = (LinearLayout) findViewById(R.id.Live_Status);
				liveStatusLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent trainintent = new Intent(PnrStatusResult.this,
								LiveStatusResult.class);
						try {
							// Removes every "*" from the train number and trims it before passing
							// it as "src". The catch path passes the number trimmed only.
							trainintent.putExtra(
									"src",
									trainNo.replace("*", "").trim());
						} catch (Exception e) {
							trainintent.putExtra("src", trainNo.trim());
						}
						startActivity(trainintent);
					}

				});
				routeLayout = (LinearLayout) findViewById(R.id.Route);
				routeLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						System.out.println("Train number:::::::::"
								+ trainName + "-" + trainNo);
						Intent trainintent = new Intent(PnrStatusResult.this,
								RouteResult.class);
						try {
							// Saves "name-number" under "traincode" before starting the route
							// screen. commit writes synchronously, so the value is stored before
							// startActivity runs. For example, " Express " and "12345*" become
							// "Express-12345".
							prefs.edit()
									.putString(
											"traincode",
											trainName.trim()
													+ "-"
													+ trainNo.replace("*", "")
															.trim()).commit();

						} catch (Exception e) {
							prefs.edit()
									.putString("traincode",
											trainName.trim() + "-" + trainNo.trim())
									.commit();

						}

						startActivity(trainintent);

					}

				});
				refundLayout = (LinearLayout) findViewById(R.id.Refund);
				refundLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent refundIntent = new Intent(PnrStatusResult.this,
								RefundBookTicket.class);
						startActivity(refundIntent);
					}

				});
				shareLayout = (LinearLayout) findViewById(R.id.share);
				shareLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The plain-text message joins the PNR summary, the booking and current
						// status, the chart line and a footer, and goes out through a chooser.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
			
                        shareIntent.setType("text/plain");
					
							String shareText=pnrMessage +"\n"+ statusDetails+"\n"+ chartDetails+"\nSend from:Railway App\ndownload http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr";
			
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Indain railways  App");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(shareIntent, "Send PNR status"));


					
			}
				});
			}catch(

	Exception e)
	{
	}

}

/**
 * Shows the loading indicator on the UI thread before the background work starts. onPostExecute
 * hides it again on both outcomes.
 */
@Override
protected void onPreExecute() {
progressIndicator.setVisibility(View.VISIBLE);
		super.onPreExecute();
		}
		

	}
}
