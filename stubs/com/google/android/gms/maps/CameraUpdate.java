/*
 * Stand-in for Google Play services maps (needs Play services, not here): a camera move, keeping
 * the target it was made from (a point and zoom, or bounds and padding).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The bounds the camera was fitted to, or null for a move to a point. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
