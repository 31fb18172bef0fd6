/*
 * Lists the stations within a chosen radius of a location passed in through the launching Intent.
 * onCreate reads the latitude, longitude and radius. A background task then loads every station
 * from StationDatabase, measures each one's distance to the user with distanceKm, and keeps those
 * within the radius in three parallel lists. Back on the UI thread, the result picks the layout: a
 * list backed by RouteInfoAdapter when at least one station matched, and otherwise an empty-result
 * layout. Both layouts get the same toolbar.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import database.StationDatabase;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NearestMetroStationInfo extends AppCompatActivity {

	double userLatitude;
	double userLongitude;
	/**
	 * These three lists run in parallel: entry k of stationCodes, distances and stationNames
	 * describes the same station, because the loop appends to all three together. RouteInfoAdapter
	 * receives them in that shape.
	 */
	ArrayList<String> stationCodes = new ArrayList<String>();
	ArrayList<Double> distances = new ArrayList<Double>();
	ArrayList<String> stationNames = new ArrayList<String>();
	/**
	 * Every station row from StationDatabase, keyed by column name. The loop reads the latitude,
	 * longitude, name and code keys.
	 */
	ArrayList<HashMap<String, String>> stations;
	/**
	 * Radius in kilometres, compared directly against the result of distanceKm.
	 */
	int searchRadius;
	com.google.android.gms.ads.AdView adView;

	private double toRadians(double degree) {
		// Example: 180 degrees gives π, and 90 gives π/2.
		return degree * Math.PI / 180.0;
	}

	/**
	 * Spherical law of cosines. Degrees of arc times 60 gives nautical miles, times 1.1515 statute
	 * miles, and then times 1.609344 kilometres. For example, 1 degree of arc gives 111.19 km.
	 */
	private double distanceKm(double lat1, double lon1, double lat2,
							  double lon2) {
		// Only the longitudes are subtracted; the latitudes enter through their sines and cosines.
		// Two identical points give a cosine sum of 1, and acos(1) = 0, so the distance is 0 km.
		double theta = lon1 - lon2;
		double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
				+ Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
				* Math.cos(toRadians(theta));
		dist = Math.acos(dist);
		dist = toDegrees(dist);
		dist = dist * 60 * 1.1515 * 1.609344;

		return (dist);
	}

	private double toDegrees(double rads) {
		// Inverse of toRadians: π gives 180.
		return rads * 180.0 / Math.PI;
	}

	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		finish();
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}

		// These extra keys match the ones put by the search button in NearestMetroStations. The
		// defaults apply only when an extra is absent.
		userLatitude = getIntent().getDoubleExtra("latitude", 28.80);
		userLongitude = getIntent().getDoubleExtra("longitude", 28.80);
		searchRadius = getIntent().getIntExtra("seekbar", 28);
		// The database work runs off the UI thread. The lists it fills are read only in
		// onPostExecute, which AsyncTask runs on the UI thread after doInBackground returns.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					StationDatabase dbHelper = new StationDatabase(
							NearestMetroStationInfo.this);
					dbHelper.createDatabase();
					dbHelper.openDatabase();
					stations = dbHelper.getStations();
					System.out.println(": DATA=x- latitude:: " + userLatitude);
					System.out.println(": DATA=x- longitude:: " + userLongitude);
					// Coordinates are stored as strings and parsed per row. A row whose value
					// fails to parse throws out of the whole loop into the catch. Stations after
					// it are never checked, while those already added are still shown.
					for (int i = 0; i < stations.size(); i++) {
						double distance = distanceKm(Double.parseDouble(stations
										.get(i).get("latitude")),
								Double.parseDouble(stations.get(i).get(
										"longitude")), userLatitude,
								userLongitude);
						System.out.println(i + ": DATA=x- Dist:: " + distance);
						// The bound is inclusive: with a radius of 5, a station at 5.0 km is kept
						// and one at 5.01 km is dropped.
						if (distance <= searchRadius) {
							// String.valueOf turns a missing key into the text "null" rather than
							// failing.
							stationNames.add(String.valueOf(stations.get(i).get(
									"name")));

							stationCodes.add(String.valueOf(stations.get(i)
									.get("code")));

							distances.add(distance);
							System.out.println(i + ": DATA=x- ADDED");
						}

					}
				} catch (Exception e) {
					// A failure is reported as an analytics event labelled with the stage and the
					// message. The task then still reaches onPostExecute with whatever the lists
					// hold.
					com.google.android.gms.analytics.Tracker tracker = AppController.getTracker();
					com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
							AppConstants.appName, AppConstants.exceptionTag);
					hitBuilder.setLabel("CATCH - NearestMetroStationInfo -doinbackground - "
							+ e.getMessage());
					tracker.send(hitBuilder.build());

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					// An empty result, including one left by a background failure, shows the
					// no-station layout instead of the list.
					if (stationNames.size() > 0) {
						// The content view is set here rather than in onCreate, so the toolbar and
						// list exist only once the search finishes.
						setContentView(R.layout.routeinfo);
						// Initializing Toolbar and setting it as the actionbar
						Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
						setSupportActionBar(toolbar);
						getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						getSupportActionBar().setTitle(getResources().getString(R.string.nearest_station1));

						ListView lv = (ListView) findViewById(R.id.recyclerview);

						RouteInfoAdapter mAdapter = new RouteInfoAdapter(
								stationNames, stationCodes, distances,
								NearestMetroStationInfo.this);
						lv.setAdapter(mAdapter);

					} else {

						setContentView(R.layout.no_nearbymetrostation);
						// Initializing Toolbar and setting it as the actionbar
						Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
						setSupportActionBar(toolbar);
						getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						getSupportActionBar().setTitle(getResources().getString(R.string.nearest_station1));

					}
				} catch (Exception e) {
					// Layout or adapter errors are reported the same way as background errors,
					// under a postexecute label.
					com.google.android.gms.analytics.Tracker tracker = AppController.getTracker();
					com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
							AppConstants.appName, AppConstants.exceptionTag);
					hitBuilder.setLabel("CATCH - NearestMetroStationInfo -postexecute - "
							+ e.getMessage());
					tracker.send(hitBuilder.build());

				}

			}
		}.execute();

	}

	@Override
	protected void onDestroy() {
		// super.onDestroy() is reached only when adView.destroy() throws. When adView is null it always
		// throws, so the super call does happen in that case.
		try {
			adView.destroy();
		} catch (Exception e) {
			super.onDestroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes the activity, and the super call still runs for every item.
		switch (item.getItemId()) {
			case android.R.id.home: // home button in upper left corner
				finish(); // exit activity
				break;
		}

		// call super to let other parts of onOptionsItemSelected() function run
		return super.onOptionsItemSelected(item);
	}

}
