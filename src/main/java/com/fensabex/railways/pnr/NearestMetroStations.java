/*
 * Collects a search radius and the device location, then opens NearestMetroStationInfo with them.
 * The discrete seek bar's transformer records the radius and updates its label, and
 * LocationTracker supplies the coordinates. A settings button appears when no location is
 * available. The search button proceeds only after onRequestPermissionsResult has marked fine or
 * coarse location as granted; otherwise it asks again. onCreate ends by requesting the
 * permissions, so the grant flag depends on that callback arriving.
 */
package com.fensabex.railways.pnr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class NearestMetroStations extends BaseActivity {

	/**
	 * Starts false on every new instance and is only ever set to true, by
	 * onRequestPermissionsResult.
	 */
	public boolean locationPermissionGranted = false;
	String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Passed to PermissionHelper. onRequestPermissionsResult does not check it, so any permission
	 * result reaching this activity is evaluated.
	 */
	int permissionRequestCode = 1001;
	double latitude;
	double longitude;
	LocationTracker locationTracker;
	Button settingsButton;
	TextView locationText;
	Button searchButton;
	int searchRadius;
	TextView radiusLabel;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbymetrostation);

		// Initializing Toolbar and setting it as the actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.nearest_station1));

		DiscreteSeekBar distanceseekbar = (DiscreteSeekBar) findViewById(R.id.discrete2);
		locationText = (TextView) findViewById(R.id.location);
		radiusLabel = (TextView) findViewById(R.id.list_item_km);
		settingsButton = (Button) findViewById(R.id.setting);
		searchButton = (Button) findViewById(R.id.search);

		// The transformer is used to capture the value. Each time the bar asks for a display
		// value, searchRadius and the label are updated and the value is returned unchanged, so
		// the kilometres shown equal the kilometres searched.
		distanceseekbar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer(){

			@Override
			public int transform(int value) {

				searchRadius = value;
				radiusLabel.setText("Station Radius :- "
						+ String.valueOf(searchRadius) + " KMs");
				return value;
			}});

		locationTracker = new LocationTracker(this);
		// When a location is available at start, the prompt text and settings button are hidden;
		// otherwise both stay visible so the user can turn location on.
		if (locationTracker.canGetLocation()) {

			latitude = locationTracker.getLatitude();
			longitude = locationTracker.getLongitude();
			locationText.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);
		} else {

			locationText.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
		}

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system location settings. The new location is picked up on the next
				// search tap, not on return from settings.
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!locationPermissionGranted) {
					requestLocationPermissions();
					Toast.makeText(
							NearestMetroStations.this,
							"Please provide location permissions to access this feature.",
							Toast.LENGTH_LONG).show();
				} else {

					// Read again here: on the first launch the permission, or through the settings
					// button the location, only comes after onCreate.
					if (locationTracker.canGetLocation()) {
						latitude = locationTracker.getLatitude();
						longitude = locationTracker.getLongitude();

						// The extra keys latitude, longitude and seekbar are the ones
						// NearestMetroStationInfo reads.
						Intent intent = new Intent(
								NearestMetroStations.this,
								NearestMetroStationInfo.class);
						intent.putExtra("longitude", longitude);
						intent.putExtra("latitude", latitude);
						intent.putExtra("seekbar", searchRadius);
						startActivity(intent);
					} else {
						Toast.makeText(
								NearestMetroStations.this,
								"Your device could not get your location. Please restart the App and try again.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		requestLocationPermissions();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // home button in upper left corner
			finish(); // exit activity
			break;
		}

		// call super to let other parts of onOptionsItemSelected() function run
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode, permissions,
				grantResults);
		// permissions and grantResults are parallel arrays. Either permission is enough: if fine
		// is denied and coarse is granted, the flag is still set. A denial never clears it.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int grantResult = grantResults[i];
			if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					locationPermissionGranted = true;
				}
			}
			if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					locationPermissionGranted = true;
				}
			}

		}

	}

	public void requestLocationPermissions() {
		// Uses the same permissions and request code on every call, whether from onCreate or from
		// a search tap without a grant.
		PermissionHelper.requestPermissions(this,
				locationPermissions, permissionRequestCode);
	}

}
