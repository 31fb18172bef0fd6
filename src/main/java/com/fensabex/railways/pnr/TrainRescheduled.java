/*
 * Shows a list of rescheduled trains scraped from a public railway enquiry page. onCreate sets up
 * the toolbar and views, then checkNetworkAndFetch either starts fetchRescheduledTrains or asks
 * the user to connect and checks again. The fetch posts to the page through the shared
 * AppController queue, parses the first matching HTML table into one map per train in trainRows,
 * and hands that list to RescheduledAdapter. A parse failure or a network failure shows a dialog
 * whose Retry goes back through checkNetworkAndFetch. Tapping a row's route area saves the train
 * name and number to preferences and opens RouteResult.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrainRescheduled extends BaseActivity
{
	/**
	 * Holds the route view of the row most recently bound in getView; each bind replaces it.
	 */
	LinearLayout routeLayout;
	TextView titleView;
	/**
	 * These hold the fields of the row being parsed. The later cells' fields are cleared for each
	 * row, so a row missing a cell leaves it empty instead of keeping the previous row's value.
	 */
	String trainNumber, sourceStation, destination, startDate, rescheduledDate,
			delay,heading;
	ListView listView;
	/**
	 * One map per parsed train, keyed trainno, source, dest, startdate, reschdate and delay; the
	 * adapter reads it by position.
	 */
	List<HashMap<String, String>> trainRows;
	AVLoadingIndicatorView progressBar;
	/**
	 * Opened in onCreate; the network error handler writes the "url" key here.
	 */
	SharedPreferences prefs;
	int retryCount=0;

	/**
	 * Counts only connected mobile or Wi-Fi networks, so other network types count as unavailable;
	 * a null context or a missing connectivity service yields false.
	 */
	public static final boolean isNetworkAvailable(Context context)
	{
		if (context == null)
			return false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;

		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileAvailable = mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;
		boolean isWifiAvailable = wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;

		return isMobileAvailable || isWifiAvailable;
	}

	@Override
	public void onBackPressed() {
		// The caller sees a normal return (RESULT_OK) on back.
		setResult(RESULT_OK);
		finish();
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		// Status bar colour can only be set from API 21, and the translucent flag must be cleared
		// for the colour to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.primary_dark));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.train_rescheduled1));
		progressBar = (AVLoadingIndicatorView)findViewById(R.id.progressBar1);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);

		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list);

		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", MODE_PRIVATE);

		// Must exist before the fetch, because the response handler appends to it. The handler
		// empties it first, so a Retry after a partial parse doesn't repeat rows.
		trainRows = new ArrayList<HashMap<String, String>>();
		checkNetworkAndFetch();

	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	public void fetchRescheduledTrains() {
		// Stays visible until the response handler finishes or one of the failure dialogs appears.
		progressBar.setVisibility(View.VISIBLE);

		String url = "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER";

		// POST with the empty parameter map from getParams; Volley delivers both callbacks on the
		// main thread, so they can touch views directly.
		StringRequest rescheduledRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response)
			{

				try
				{


					// Takes the first table carrying all three classes; if there is none, get(0)
					// throws and the catch below shows the server error dialog.
					Element table = Jsoup.parse(response)
							.select("table.table-bordered.table-condensed.table-striped").get(0);
					Iterator<Element> rows = table.select("tr").iterator();
					// Row index: row 0 supplies the heading text, row 1 is skipped, and every
					// later row is one train.
					int i = 0;
					trainRows.clear();

					while (rows.hasNext()) {

						Element row = rows.next();
						Iterator<Element> cells = row.select("td").iterator();


						// Cell index within the row; cell 1 is passed over without being stored.
						int iCount = 0;

						if (i == 0)
						{
							heading = row.text();

						} else if (i == 1)
						{
							// i must be advanced here because continue skips the increment at the
							// end of the loop.
							i++;
							continue;

						} else
						{

							HashMap<String, String> map = new HashMap<String, String>();
							startDate = rescheduledDate = delay = null;

							while (cells.hasNext())
							{
								Element e = cells.next();

								if (iCount == 0)
								{

									// The first cell gives the number from its first span and the
									// name from its first anchor, so span "12345" and anchor
									// "EXPRESS" give "12345 (EXPRESS)"; a cell lacking either
									// throws into the catch.
									Element spans = e.select("span").get(0);
									Element anchor = e.select("a").get(0);
									trainNumber = spans.text() + " (" + anchor.text() + ")";
									Element font = e.select("font").get(0);
									// The first font element holds the route as
									// source-destination, so "ABC-XYZ" splits into "ABC" and
									// "XYZ"; text with no hyphen throws on index 1 and falls to
									// the catch.
									String[] trainSource = font.text().split("-");
									sourceStation = trainSource[0];
									destination = trainSource[1];


								} else if (iCount == 2)
								{

									startDate = e.text();


								} else if (iCount == 3)
								{

									rescheduledDate = e.text();

								} else if (iCount == 4)
								{

									delay = e.text();

								}


								iCount++;
							}
							map.put("trainno", trainNumber);

							map.put("source", sourceStation);

							map.put("dest", destination);

							map.put("startdate", startDate);

							map.put("reschdate", rescheduledDate);

							map.put("delay", delay);

							trainRows.add(map);


						}


						i++;
					}
					titleView.setText(heading);
					// A new adapter is built on each load over the same trainRows list.
					RescheduledAdapter rescheduledAdapter = new RescheduledAdapter(TrainRescheduled.this, trainRows);

					listView.setAdapter(rescheduledAdapter);
					rescheduledAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);

				} catch (Exception e)
				{

					// Any exception during parsing lands here; Cancel closes the screen and Retry
					// goes back through the network check before fetching again.
					AlertDialog.Builder builder = new AlertDialog.Builder(TrainRescheduled.this);
					builder.setTitle(getResources().getString(R.string.server_error))

							.setMessage(getResources().getString(R.string.msg_server_error))

							.setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									finish();


								}
							}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									checkNetworkAndFetch();


								}
							}).create().show();


					progressBar.setVisibility(View.GONE);

				}

			}
		}, new ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error) {


				try
				{


					// A failed Volley request shows the same dialog as a parse failure.
					AlertDialog.Builder builder = new AlertDialog.Builder(TrainRescheduled.this);
					builder.setTitle(getResources().getString(R.string.server_error))

							.setMessage(getResources().getString(R.string.msg_server_error))

							.setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									finish();


								}
							}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									checkNetworkAndFetch();


								}
							}).create().show();


					progressBar.setVisibility(View.GONE);


					retryCount += 1;

					// Reads the "url" preference with the enquiry address as default; if it
					// already holds the q address, that value is written back, and otherwise the
					// enquiry address is stored.
					String storedUrl = prefs.getString("url", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER");

					if(storedUrl.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER"))
					{
						prefs
								.edit()
								.putString(
										"url",
										"http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER")
								.commit();

					} else
					{
						prefs
								.edit()
								.putString(
										"url",
										"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER")
								.commit();

					}

				}

				catch(Exception e)
				{
				}



			}
		})
		{
			@Override
			protected Map<String, String> getParams()
			{
				// An empty map means the POST carries no form fields.
				Map<String, String> params = new HashMap<String, String>();
				return params;

			}
		};


		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(rescheduledRequest, "resheduled_obj_req");


	}

	@SuppressLint("NewApi")
	public void checkNetworkAndFetch()
	{
		// Without a connection the fetch is not started. Yes re-runs this check, so the dialog
		// keeps coming back until a network is found or the user picks No, which closes the
		// screen.
		if (isNetworkAvailable(this))
		{
			fetchRescheduledTrains();

		}
		else
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(
					TrainRescheduled.this);
			String message = "Unable to reach network" + "\n\n"
					+ "please connect your device to internet?";
			// setCancelable(false) stops back or outside taps from dismissing the dialog without a
			// choice.
			adb.setMessage(message).setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							checkNetworkAndFetch();

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{

					finish();
				}
			});
			AlertDialog alert = adb.create();
			alert.show();
		}
	}

	/**
	 * Binds each map in the activity's trainRows list to a reschuduled_row view; the constructor
	 * keeps the list reference, so clearing it on a later fetch changes what this adapter sees.
	 */
	public class RescheduledAdapter extends BaseAdapter
	{
		Context context;
		List<HashMap<String, String>> trainRows;
		LayoutInflater inflater;

		SharedPreferences prefs;

		public RescheduledAdapter(Context context, List<HashMap<String, String>> trainRows)
		{

			try
			{
				this.trainRows = trainRows;
				this.context = context;
				this.inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Same preferences file as the activity; the row click writes the traincode key
				// here.
				prefs = this.context.getSharedPreferences("com.dorlabex.livetrainstatus.app", this.context.MODE_PRIVATE);


			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return trainRows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; row data is read from trainRows.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled views are reused, and a view is inflated only when convertView is null.
			if (convertView == null)
			{

				try
				{

					convertView = inflater.inflate(R.layout.reschuduled_row, null);

				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			TextView trainnumber = (TextView) convertView
					.findViewById(R.id.trainNumber);
			TextView source = (TextView) convertView
					.findViewById(R.id.Source);
			TextView destination = (TextView) convertView
					.findViewById(R.id.Destination);
			TextView delay = (TextView) convertView
					.findViewById(R.id.delay);
			TextView rescheduledateview = (TextView) convertView
					.findViewById(R.id.reschdate);
			TextView startDateView = (TextView) convertView
					.findViewById(R.id.startdate);

			// Rebinding a recycled view installs a new listener, so a tap always uses the position
			// bound last.
			routeLayout = (LinearLayout) convertView.findViewById(R.id.route);

			routeLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TrainRescheduled.this, RouteResult.class);

					// The number is the text before the first space, and the name is the rest with
					// parentheses removed; "12345 (EXPRESS)" gives "12345" and "EXPRESS", stored
					// as "EXPRESS - 12345".
					String trainnumber=trainRows.get(position).get("trainno").substring(0,trainRows.get(position).get("trainno").indexOf(" ")).trim();

					String trainname=trainRows.get(position).get("trainno").substring(trainRows.get(position).get("trainno").indexOf(" ")+ 1, trainRows.get(position).get("trainno").length()).replace("(", "")
							.replace(")","");


					// commit writes synchronously, so the value is saved before the next activity
					// is started.
					prefs
							.edit()
							.putString(
									"traincode",
									trainname
											+ " - "
											+ trainnumber)
							.commit();
					System.out.println("tranin;;;;;;;;;;;;;;"+trainname
							+ " - "
							+ trainnumber);


					context.startActivity(intent);
				}
			});

			// All six fields are set on every bind, so a recycled view keeps none of its previous
			// row's values; a missing key shows empty text.
			trainnumber.setText(trainRows.get(position).get("trainno"));
			rescheduledateview.setText(trainRows.get(position).get("reschdate"));
			source.setText(trainRows.get(position).get("source"));
			destination.setText(trainRows.get(position).get("dest"));
			delay.setText(trainRows.get(position).get("delay"));
			startDateView.setText(trainRows.get(position).get("startdate"));

			return convertView;

		}

	}

}
