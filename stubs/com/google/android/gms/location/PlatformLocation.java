/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused location and geofencing APIs on the platform's LocationManager: the last location is
 * the newest of the enabled providers', and a geofence is a proximity alert kept here, that sends
 * its PendingIntent with LocationManager.KEY_PROXIMITY_ENTERING when a location crosses its edge.
 */
class PlatformLocation implements FusedLocationProviderApi, GeofencingApi {
    private static final Status SUCCESS = new Status(0, "SUCCESS");
    private static final Map<String, Fence> fences = new HashMap<>();
    /** The platform listeners that forward each app listener's updates, one per provider. */
    private static final Map<LocationListener, List<Listener>> updates = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        Context context = client.getContext();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission to perform any location operations.");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = manager(client);
        for (String provider : manager.getProviders(true)) {
            Listener forward = new Listener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            synchronized (updates) {
                updates.computeIfAbsent(listener, key -> new ArrayList<>()).add(forward);
            }
            // Only the request's interval reaches the platform, with no minimum distance. Play
            // services also honours the request's priority, fastest interval and smallest
            // displacement, and it calls back on the calling thread's looper rather than on the
            // main one.
            manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
        }
        return new PendingResult<>(SUCCESS);
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<Listener> forwards;
        synchronized (updates) {
            forwards = updates.remove(listener);
        }
        if (forwards != null) {
            for (Listener forward : forwards) manager.removeUpdates(forward);
        }
        return new PendingResult<>(SUCCESS);
    }

    @Override
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager manager = manager(client);
        Location last = getLastLocation(client);
        synchronized (fences) {
            for (Geofence geofence : request.getGeofences()) {
                Fence fence = (Fence) geofence;
                Fence old = fences.put(fence.getRequestId(), fence);
                if (old != null) manager.removeUpdates(old);
                fence.start(client.getContext(), manager, pendingIntent, request.getInitialTrigger());
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 1000L, 0, fence, Looper.getMainLooper());
                }
                if (last != null) fence.onLocationChanged(last);
            }
        }
        // This always returns SUCCESS, whereas Play services can report failures through this
        // status, such as geofencing being unavailable.
        return new PendingResult<>(SUCCESS);
    }

    @Override
    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        LocationManager manager = manager(client);
        synchronized (fences) {
            for (String requestId : requestIds) {
                Fence fence = fences.remove(requestId);
                if (fence != null) manager.removeUpdates(fence);
            }
        }
        return new PendingResult<>(SUCCESS);
    }

    abstract static class Listener implements android.location.LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    }

    /** One geofence: a circle that sends its intent when a location enters or leaves it. */
    static final class Fence extends Listener implements Geofence {
        private final String requestId;
        private final int transitionTypes;
        private final double latitude;
        private final double longitude;
        private final float radius;
        private final long expiresAt;
        private Context context;
        private LocationManager manager;
        private PendingIntent pendingIntent;
        private int initialTrigger;
        private Boolean inside;

        Fence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expiresAt) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiresAt = expiresAt;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        void start(Context context, LocationManager manager, PendingIntent pendingIntent, int initialTrigger) {
            this.context = context;
            this.manager = manager;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.inside = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Expiry is noticed only when a location arrives, whereas Play services removes an
            // expired geofence by itself.
            if (SystemClock.elapsedRealtime() > expiresAt) {
                synchronized (fences) {
                    if (fences.get(requestId) == this) fences.remove(requestId);
                }
                manager.removeUpdates(this);
                return;
            }
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
            boolean now = distance[0] <= radius;
            Boolean before = inside;
            inside = now;
            // Only the enter initial trigger is handled, so dwell triggers and dwell transitions
            // never fire, unlike in Play services.
            boolean crossed = before == null ? now && (initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0 : before != now;
            int transition = now ? GEOFENCE_TRANSITION_ENTER : GEOFENCE_TRANSITION_EXIT;
            if (crossed && (transitionTypes & transition) != 0) {
                try {
                    // Play services instead sends an intent that GeofencingEvent.fromIntent reads.
                    pendingIntent.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, now));
                } catch (PendingIntent.CanceledException e) {
                    manager.removeUpdates(this);
                }
            }
        }
    }
}
