/*
 * Shows the fare for one train journey whose details an earlier screen left in shared preferences.
 * onCreate binds the views and calls checkNetworkAndFetch, which either runs fetchFares or shows a
 * dialog that lets the user retry or leave. fetchFares builds a GET query from those preferences
 * and sends it through the app-wide Volley queue. On success it fills the header views and hands
 * parallel lists of fare types and amounts to FareAdapter. Every failure path shows the same
 * server-error dialog, whose Retry runs checkNetworkAndFetch again and whose Cancel finishes the
 * activity.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareQueryResult extends BaseActivity {

	ListView																																																																															fareListView;
	TextView																																																																															trainNameView, trainDateView, fromView, toView, distView, classView, quotaView;
	AVLoadingIndicatorView																																								progressView;
	SharedPreferences																																								prefs;

	/**
	 * Only the mobile and Wi-Fi network types are consulted, so other transports count as offline
	 * here. The result is true when either one reports a live connection, and false for a null
	 * context or a missing connectivity service.
	 */
	public static final boolean isNetworkAvailable(Context ctx) {
		if (ctx == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobileEnabled = mobileInfo != null ? mobileInfo.isConnected() : false;
		boolean wifiEnabled = wifiInfo != null ? wifiInfo.isConnected() : false;
		return mobileEnabled || wifiEnabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.farequeryresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry));
		LinearLayout layout_main = (LinearLayout) findViewById(R.id.main);
		trainNameView = (TextView) findViewById(R.id.trainname);
		trainDateView = (TextView) findViewById(R.id.traindate);
		fromView = (TextView) findViewById(R.id.from);
		toView = (TextView) findViewById(R.id.to);
		distView = (TextView) findViewById(R.id.dist);
		classView = (TextView) findViewById(R.id.classtv);
		quotaView = (TextView) findViewById(R.id.quotatv);
		fareListView = (ListView) findViewById(R.id.fare_list);
		progressView = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		// This is the same preferences file that FindTrain writes to, and fetchFares reads every
		// query value from it, so it must be open before checkNetworkAndFetch runs.
		prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

		checkNetworkAndFetch();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the main thread and returns right after queuing the request; the views are filled
	 * later by the Volley listeners. An exception while building the query, such as a missing or
	 * non-numeric day or month, lands in the outer catch, which does nothing, so the progress
	 * indicator stays shown.
	 */
	public void fetchFares() {
		try {
			progressView.setVisibility(View.VISIBLE);
			String trainCode = prefs.getString("traincode", "").trim();

			// Spaces in the train name become %20 by hand because the name is appended after the
			// code with a literal %20-%20. For example, code 12345 and name City Express give
			// 12345%20-%20City%20Express.
			String trainName = prefs.getString("trainname", "").trim().replace(" ", "%20");
			String trainDate_Day = "", trainDate_Month = "";
			// Day and month are zero-padded to two digits. A stored day of 5 and month of 3 become
			// 05 and 03, giving 05-03- followed by the year; values of 10 and up pass through
			// unchanged.
			if (Integer.parseInt(prefs.getString("day", "")) < 10) {
				trainDate_Day = "0" + prefs.getString("day", "");
			} else {
				trainDate_Day = prefs.getString("day", "");
			}
			if (Integer.parseInt(prefs.getString("month", "")) < 10) {
				trainDate_Month = "0" + prefs.getString("month", "");
			} else {
				trainDate_Month = prefs.getString("month", "");
			}
			String trainDate = trainDate_Day.trim() + "-" + trainDate_Month.trim() + "-" + prefs.getString("year", "").trim();
			// The source is sent as its stored name, URL-encoded as UTF-8. The destination is sent
			// as the full station entry found by code below.
			String url_source_name = URLEncoder.encode(prefs.getString("fare_source_name", "").trim(), "utf-8");
			String url_destination_name = null;
			String destinationCode = prefs.getString("dstcode", "").trim();
			// Reads the whole station list asset at once into a buffer sized from available(); the
			// parsed array holds one string per station.
			AssetManager am = getAssets();
			InputStream is = am.open("array_station.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			JSONArray jsondata = new JSONArray(json);
			// station entries end in "-<code>"; stays null when no entry matches
			for (int i = 0; i < jsondata.length(); i++) {
				// Compares the trimmed part after the last hyphen with the destination code,
				// ignoring case, so an entry ending in -abc matches code ABC. The first match
				// wins.
				if (jsondata.getString(i).substring(jsondata.getString(i).lastIndexOf("-") + 1, jsondata.getString(i).length()).trim().equalsIgnoreCase(destinationCode)) {
					url_destination_name = URLEncoder.encode(jsondata.getString(i), "utf-8");
					break;
				}
			}
			System.out.println("url_destination_name::: " + url_destination_name);
			final String classOpt = prefs.getString("classopt", "").trim();
			// The query parameters are trainNo, dt, sourceStation, destinationStation, class and
			// quota, with the quota read from the preference key spelled quata.
			String url = new StringBuilder().append("http://fareservice.example/api/fare?").append("trainNo=").append(trainCode).append("%20-%20").append(trainName).append("&dt=").append(trainDate)
					.append("&sourceStation=").append(url_source_name).append("&destinationStation=").append(url_destination_name).append("&class=").append(classOpt).append("&quota=")
					.append(prefs.getString("quata", "").trim()).toString();

			System.out.println("url::: Fare::" + url);

			// Volley delivers this callback on the main thread, so it may touch views directly.
			Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					try {
						ArrayList<String> fares = new ArrayList<String>();
						ArrayList<String> fareTypes = new ArrayList<String>();

						if (response != null) {
							String trainNo = "";
							String trainDate = "";
							String sourceStation = "";
							String Destination_Station = "";
							String quota = "";

							// Each clusterStation entry overwrites the header strings, so the last
							// entry's train number, date, stations and quota reach the views. The
							// trainName read still makes getString throw when that key is missing.
							JSONArray clusterStations = new JSONObject(response).getJSONArray("clusterStation");
							for (int i = 0; i < clusterStations.length(); i++) {
								JSONObject route_value = clusterStations.getJSONObject(i);
								trainNo = route_value.getString("trainNo");
								route_value.getString("trainName");
								trainDate = route_value.getString("dt");
								sourceStation = route_value.getString("sourceStation");
								Destination_Station = route_value.getString("destinationStation");
								quota = route_value.getString("quota");
							}
							// fareDetail entries fill fareTypes and fares in step, so index i of
							// one always pairs with index i of the other, which FareAdapter relies
							// on.
							JSONArray joArray = new JSONObject(response).getJSONArray("fareDetail");
							for (int i = 0; i < joArray.length(); i++) {
								JSONObject joSubObj = joArray.getJSONObject(i);
								fareTypes.add(joSubObj.getString("fareType"));
								fares.add(joSubObj.getString("fare"));

							}
							FareAdapter adapter = new FareAdapter(FareQueryResult.this, fareTypes, fares);
							trainNameView.setText(trainNo);
							trainDateView.setText(trainDate);
							fromView.setText(sourceStation);
							toView.setText(Destination_Station);
							distView.setText("" + "" + " Km");
							distView.setVisibility(View.GONE);
							// The class shown is the one taken from preferences, not from the
							// response.
							classView.setText(classOpt);
							quotaView.setText(quota);
							fareListView.setAdapter(adapter);
							progressView.setVisibility(View.GONE);
						} else {
							// A null body gets the same dialog as a parse failure or a network
							// error: Cancel finishes the activity and Retry starts over from the
							// network check.
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(FareQueryResult.this);
								builder.setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
												
											}
										}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					
												@Override
												public void onClick(DialogInterface dialog, int which) {
													checkNetworkAndFetch();
													
												}
											}).create().show();
							}

							catch (Exception e) {

							}

						}
					} catch (Exception e) {
						// Reached when the body is not JSON or lacks clusterStation, fareDetail or
						// any key read above, since the JSONObject getters throw on missing keys.
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(FareQueryResult.this);
							builder.setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
											
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												checkNetworkAndFetch();
												
											}
										}).create().show();
						} catch (Exception ex) {
							
						}

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(FareQueryResult.this);
						builder.setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
										
									}
								}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											checkNetworkAndFetch();
											
										}
									}).create().show();
						// Of the three dialog paths, only this one hides the progress indicator,
						// and it does so after the dialog is shown.
						progressView.setVisibility(View.GONE);
					}

					catch (Exception e) {

					}

				}
			}) {
			};

			// Each attempt gets a 20000 ms timeout, with one retry and a backoff multiplier of
			// 1.0. The single retry therefore waits up to 40000 ms (20000 plus 20000 × 1.0).
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			AppController.getInstance().addToRequestQueue(request, "farequery_obj_req");
		} catch (Exception e) {

		}
	}

	/**
	 * Turns the parallel fare-type and fare lists into rows. It keeps the lists it is given rather
	 * than copies, and getItem and getItemId return no real data.
	 */
	private class FareAdapter extends BaseAdapter {
		ArrayList<String>		fares		= new ArrayList<String>();
		ArrayList<String>		fareTypes	= new ArrayList<String>();
		private LayoutInflater	inflater	= null;
		private Context			context;

		public FareAdapter(Context c, ArrayList<String> type, ArrayList<String> fare) {
			this.context = c;
			this.fareTypes = type;
			this.fares = fare;
		}

		@Override
		public int getCount() {
			// An empty result still reports one row, so the list shows a single no-data
			// placeholder instead of an empty view.
			if (fareTypes.size() > 0) {
				return fareTypes.size();
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			final ViewHolder holder;
			// Inflates a row only when the list has none to recycle, and stores its two TextViews
			// in a tag so reused rows skip findViewById.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.fare_list_item, null);

				holder = new ViewHolder();
				holder.fareTypeView = (TextView) vi.findViewById(R.id.fare_list_faretype);
				holder.fareView = (TextView) vi.findViewById(R.id.fare_list_fare);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			// A row with data shows its type and "Rs. " plus the amount, so fare 450 becomes Rs.
			// 450. The placeholder row at position 0 shows the no-data text and Rs. 00.
			if (fareTypes.size() > 0) {
				holder.fareTypeView.setText(fareTypes.get(position));
				holder.fareView.setText("Rs. " + fares.get(position));
			} else {
				holder.fareTypeView.setText(getResources().getString(R.string.text_no_data));
				holder.fareView.setText("Rs. " + "00");
			}
			return vi;

		}

		public class ViewHolder {
			public TextView	fareView;
			public TextView	fareTypeView;
		}

	}

	/**
	 * Loops until the network is up or the user leaves. The dialog cannot be dismissed with back
	 * or an outside touch; Yes calls this method again and No finishes the activity.
	 */
	public void checkNetworkAndFetch() {
		if (isNetworkAvailable(this)) {
			fetchFares();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FareQueryResult.this);
			alertDialogBuilder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					checkNetworkAndFetch();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					FareQueryResult.this.finish();

				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}
