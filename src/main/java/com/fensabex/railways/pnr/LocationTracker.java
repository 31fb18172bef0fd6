package com.fensabex.railways.pnr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's position from the platform's location service: the newest last known fix of its
 * enabled providers, read at each call.
 */
public class LocationTracker {

	private final Context context;
	private final LocationManager locationManager;

	public LocationTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** False while the app may not read the location, location is off, or there is no fix yet. */
	public boolean canGetLocation() {
		// Every call reads the providers again, so a later getLatitude may see a different fix, or
		// none.
		return location() != null;
	}

	public double getLatitude() {
		Location location = location();
		// Returns 0.0 without a fix, which cannot be told from a real zero. Check canGetLocation
		// first.
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = location();
		return location == null ? 0.0 : location.getLongitude();
	}

	private Location location() {
		// Either permission is enough. getLastKnownLocation throws SecurityException without one.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Location newest = null;
		// Only enabled providers are asked. A disabled provider's older fix is ignored.
		for (String provider : locationManager.getProviders(true)) {
			Location fix = locationManager.getLastKnownLocation(provider);
			// The newest fix by its time wins, whichever provider gave it.
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		return newest;
	}
}
