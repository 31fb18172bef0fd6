/* Stand-in for Google Play services maps (needs Play services, not here): the map's control settings. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
