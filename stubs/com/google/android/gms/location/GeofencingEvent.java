/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

/** Reads the intent a geofence sends: LocationManager's proximity-alert extra tells entering from leaving. */
public final class GeofencingEvent {
    /** GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE: the intent came from no geofence. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final Intent intent;

    private GeofencingEvent(Intent intent) { this.intent = intent; }

    public static GeofencingEvent fromIntent(Intent intent) { return new GeofencingEvent(intent); }

    public boolean hasError() { return !intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING); }

    public int getErrorCode() { return hasError() ? GEOFENCE_NOT_AVAILABLE : -1; }

    public int getGeofenceTransition() {
        if (hasError()) return -1;
        return intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
    }
}
