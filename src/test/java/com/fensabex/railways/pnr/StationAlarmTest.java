/*
 * Tests the station alarm screen, and the service its geofence starts, under Robolectric with a
 * simulated GPS location. Each test begins at a New Delhi fix set in setUp. moveTo pushes a new
 * fix to the registered listeners. The tests check the stored AlarmDatabase rows, the services the
 * app started, the posted notifications and which location-update listeners are still registered.
 * Asynchronous outcomes are polled with Wait.until instead of being asserted at once.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Station alarm: set for a station, listed, deleted; arriving inside its radius notifies and removes it. */
@RunWith(RobolectricTestRunner.class)
public class StationAlarmTest {
    /**
     * The shared Robolectric application; permissions, location manager state and started services
     * are all set and read through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void locateAtNewDelhi() {
        // The permission is granted before any activity is built, so the alarm screen can ask for
        // location; the permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(28.6430, 77.2194);
    }

    void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The main looper is advanced two seconds before the fix is stamped, so successive fixes
        // carry later elapsed-realtime values than earlier ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Delivers the callbacks queued by the simulated fix before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlarmActivity open() {
        // setup runs create, start and resume; the idle then lets work posted during those steps
        // finish.
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return alarms;
    }

    static AlarmActivity setAlarm(AlarmActivity alarms, String station, int kms) {
        ((TextView) alarms.findViewById(R.id.station_name)).setText(station);
        ((SeekBar) alarms.findViewById(R.id.distance_seekbar)).setProgress(kms);
        // The click saves the typed station, with the seekbar progress as the radius in
        // kilometres, as the list row later shows with "10 Kms".
        alarms.findViewById(R.id.set_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return alarms;
    }

    LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    void forgetLocation() {
        // Clears the cached fix of every provider, so the app has to wait for a fresh update
        // instead of reading a last known location.
        for (String provider : locations().getAllProviders()) shadowOf(locations()).setLastKnownLocation(provider, null);
    }

    /** The location updates asked for, leaving out the geofences' own. */
    int updateListeners() {
        int count = 0;
        for (LocationListener listener : shadowOf(locations()).getLocationUpdateListeners()) {
            // Geofence listeners are told apart by a class name ending in $Fence; only the other
            // listeners are counted.
            if (!listener.getClass().getName().endsWith("$Fence")) count++;
        }
        return count;
    }

    List<String> savedStations() {
        List<String> stations = new ArrayList<>();
        // Index 1 of each stored alarm row is read as its station name.
        for (ArrayList<String> alarm : new AlarmDatabase(app).getAlarms()) stations.add(alarm.get(1));
        return stations;
    }

    @Test
    public void setListAndDelete() {
        AlarmActivity alarms = setAlarm(open(), "KANPUR CENTRAL", 10);
        // After a successful set, the ad card stays hidden and the station field is cleared.
        assertEquals(View.GONE, alarms.findViewById(R.id.cv_native_ad).getVisibility());
        assertEquals("", ((TextView) alarms.findViewById(R.id.station_name)).getText().toString());
        assertEquals(List.of("KANPUR CENTRAL"), savedStations());

        ((TabLayout) alarms.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = alarms.findViewById(R.id.alarm_history_lv);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.lv_station_name);
        assertEquals("KANPUR CENTRAL", name.getText().toString());
        assertEquals("10 Kms", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lv_radius)).getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.lv_delete).performClick();
        assertEquals(List.of(), savedStations());
        // Once the only alarm is deleted, row 0 becomes a placeholder reading No alarm set instead
        // of the list going empty.
        name = list.getAdapter().getView(0, null, list).findViewById(R.id.lv_station_name);
        assertEquals("No alarm set", name.getText().toString());
        // Standing at the deleted station must start no service, which shows that its geofence
        // went with it.
        moveTo(26.4540, 80.3510);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void arrivalNotifiesOnceWithItsOwnStation() throws Exception {
        setAlarm(setAlarm(open(), "KANPUR CENTRAL", 10), "VARANASI JN", 5);
        assertEquals(List.of("KANPUR CENTRAL", "VARANASI JN"), savedStations());

        // This point lies inside Kanpur's 10 km radius (the message later reports 6.0 km), so the
        // one service start carries the Kanpur station.
        moveTo(26.40, 80.35);
        Intent arrived = shadowOf(app).getNextStartedService();
        assertEquals("KANPUR CENTRAL", arrived.getStringExtra("station"));
        // Robolectric records service starts without running them, so the recorded intent is fed
        // into the service by hand.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, arrived).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You're about to reach your Destination", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You are 6.0 KMS away from KANPUR CENTRAL station.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Uri sound = notifications.getNotificationChannel(notification.getChannelId()).getSound();
        // The channel's sound Uri ends in the raw resource id of the alarm tone.
        assertEquals(R.raw.alarm_tone, Integer.parseInt(sound.getLastPathSegment()));
        // The fired alarm is removed asynchronously, which leaves only the other alarm.
        Wait.until(() -> savedStations().size() == 1);
        assertEquals(List.of("VARANASI JN"), savedStations());

        // Leaving Kanpur and coming back must start nothing, which shows that the fired alarm's
        // geofence was removed as well.
        moveTo(28.6430, 77.2194);
        moveTo(26.4540, 80.3510);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noLastLocationWaitsForAFixAndThenStopsUpdates() {
        // The controller is kept so that the screen can be paused and destroyed later in this
        // test.
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class).setup();
        forgetLocation();
        setAlarm(screen.get(), "KANPUR CENTRAL", 10);
        moveTo(26.40, 80.35);
        // With no cached fix the screen listens for updates; the first fix must end that
        // listening, which leaves only geofence listeners.
        assertEquals(0, updateListeners());
        forgetLocation();
        setAlarm(screen.get(), "VARANASI JN", 5);
        // Destroying the screen while it still waits for a fix for the second alarm must also
        // remove its update listener.
        screen.pause().stop().destroy();
        assertEquals(0, updateListeners());

        forgetLocation();
        // Replays the intent recorded when the fix at 26.40, 80.35 fell inside Kanpur's radius.
        // With the cache cleared again, the service itself has to request updates.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Wait.until(() -> updateListeners() > 0);
        // This fix, 2.7 km from the station, ends the service's wait; the service then notifies,
        // deletes the Kanpur alarm and drops its own listener.
        moveTo(26.43, 80.35);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You are 2.7 KMS away from KANPUR CENTRAL station.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(List.of("VARANASI JN"), savedStations());
        assertEquals(0, updateListeners());
    }

    @Test
    public void noPermissionOrUnknownStationSetsNothing() {
        // Without the permission, and then with a name that matches no station, the set click must
        // store nothing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setAlarm(open(), "KANPUR CENTRAL", 10);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setAlarm(open(), "KANPUR", 10);
        assertEquals(List.of(), savedStations());
    }
}
