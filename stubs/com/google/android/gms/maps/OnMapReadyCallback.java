/* Stand-in for Google Play services maps (needs Play services, not here): the map-ready callback. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
