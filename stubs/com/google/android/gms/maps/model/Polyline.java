/* Stand-in for Google Play services maps (needs Play services, not here): a line on the map. */
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
