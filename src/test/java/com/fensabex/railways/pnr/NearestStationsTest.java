/*
 * Tests the nearest-stations search. search simulates a GPS fix, builds NearestMetroStations,
 * answers its location permission request with a grant, sets the radius on the seek bar and
 * presses Search. results builds NearestMetroStationInfo from the intent Search started and waits
 * for its layout. row renders one adapter row to read a text from it. The cases cover stations
 * inside and outside the radius, a radius that finds none, and no fix at all.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Stations near a location within a radius, and a row opening station status.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestStationsTest {

    /** First launch with the location at lat/lon: permission granted on asking, radius set, Search. */
    private static Activity search(Double lat, double lon, int km) {
        Application app = RuntimeEnvironment.getApplication();
        // A null lat means no fix is simulated, and lon is then ignored.
        if (lat != null) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(lon);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        }
        Activity near = Robolectric.buildActivity(NearestMetroStations.class).setup().get();
        // The screen asks for location permission during setup with request code 1001. The grant
        // is replayed below by calling onRequestPermissionsResult with that same code.
        assertEquals(1001, shadowOf(near).getLastRequestedPermission().requestCode);
        // Drops the intent Robolectric records for the permission request, so the next
        // getNextStartedActivity returns the intent Search starts.
        shadowOf(near).getNextStartedActivity(); // the permission dialog
        // Grants the permission in the shadow application too, so the screen's own permission
        // checks pass, not just the callback.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        near.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ((SeekBar) near.findViewById(R.id.discrete2)).setProgress(km);
        // The label follows the seek bar; for example, progress 100 reads "Station Radius :- 100
        // KMs".
        assertEquals("Station Radius :- " + km + " KMs", ((TextView) near.findViewById(R.id.list_item_km)).getText().toString());
        near.findViewById(R.id.search).performClick();
        return near;
    }

    private static Activity results(Activity near) {
        // If Search started nothing, the next started activity is null and the result screen is
        // built without an intent.
        Activity info = Robolectric.buildActivity(NearestMetroStationInfo.class, shadowOf(near).getNextStartedActivity()).setup().get();
        // Waits for the toolbar rather than the list, because when no station is found there is no
        // recyclerview.
        Wait.until(() -> info.findViewById(R.id.toolbar) != null);
        return info;
    }

    private static String row(ListView list, int position, int id) {
        // Inflates the row fresh, with no recycled view, and reads one TextView from it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void stationsWithinRadiusAndARowOpensStationStatus() {
        // From 26.46, 80.35 with a 100 km radius, the assertion message puts Kanpur and Lucknow
        // inside and Etawah (133 km) outside.
        Activity info = results(search(26.46, 80.35, 100));
        ListView list = info.findViewById(R.id.recyclerview);
        assertEquals("Kanpur and Lucknow (70 km), not Etawah (133 km)", 2, list.getAdapter().getCount());
        assertEquals("KANPUR CENTRAL", row(list, 0, R.id.list_item));
        assertEquals("LUCKNOW", row(list, 1, R.id.list_item));
        // The distance shows two decimals and a " KMs" suffix.
        assertEquals("0.67 KMs", row(list, 0, R.id.distance));

        // The click target is the row's lv view, not the row itself.
        list.getAdapter().getView(1, null, list).findViewById(R.id.lv).performClick();
        Intent status = shadowOf(info).getNextStartedActivity();
        assertEquals("com.fensabex.railways.pnr.StationStatusResult", status.getComponent().getClassName());
        // The station goes to StationStatusResult as "NAME - CODE" in the src extra.
        assertEquals("LUCKNOW - LKO", status.getStringExtra("src"));
    }

    @Test
    public void lastStationCountsAndNoneInRadiusShowsEmptyScreen() {
        // The test name treats this station as the last in the station data. It must still be
        // found within 10 km.
        ListView list = results(search(18.97, 72.82, 10)).findViewById(R.id.recyclerview);
        assertEquals("MUMBAI CENTRAL", row(list, 0, R.id.list_item));

        // Nothing lies within 10 km of 10.0, 77.0, so the results screen has no recyclerview.
        Activity none = results(search(10.0, 77.0, 10));
        assertNull(none.findViewById(R.id.recyclerview));
    }

    @Test
    public void noLocationStartsNothing() {
        // lon and km are passed but no fix exists. A toast is expected, and Search must start
        // nothing.
        Activity near = search(null, 0, 50);
        assertEquals("Your device could not get your location. Please restart the App and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(near).getNextStartedActivity());
    }
}
