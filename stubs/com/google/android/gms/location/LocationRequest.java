/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public static LocationRequest create() { return new LocationRequest(); }

    /**
     * The priority is ignored here; the real request keeps it.
     */
    public LocationRequest setPriority(int priority) { return this; }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) { return this; }

    public long getInterval() { return interval; }
}
