/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radiusMeters;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expiration = durationMillis;
            return this;
        }

        /**
         * build checks nothing in this stub, unlike Play services, whose builder throws when the
         * request ID, transition types or circular region are not set.
         */
        public Geofence build() {
            return new PlatformLocation.Fence(requestId, transitionTypes, latitude, longitude, radius,
                    expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration);
        }
    }
}
