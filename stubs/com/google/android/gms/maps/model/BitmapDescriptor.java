/* Stand-in for Google Play services maps (needs Play services, not here): a marker icon, kept as its resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
