/*
 * Handles geofence events for a station alarm. onHandleIntent copies the station coordinates, name
 * and geofence id from the intent into fields, and on entering or dwelling connects a
 * GoogleApiClient. onConnected finds the current position, waiting for one fix through
 * onLocationChanged when none is known. It then posts a notification with the distance to the
 * station and deletes both the alarm record and its geofence. An exit posts a plain notification,
 * and any other transition posts an error one.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorlabex.livetrainstatus.app.R;

import java.util.Collections;

public class GeofenceTransitionsIntentService extends IntentService implements LocationListener {

	GoogleApiClient													apiClient;
	LocationRequest													locationRequest;
	/**
	 * These are the callbacks for the client built in onHandleIntent. onLocationChanged also calls
	 * onConnected directly with null, so it must not rely on its bundle.
	 */
	private GoogleApiClient.ConnectionCallbacks						connectionCallbacks			= new GoogleApiClient.ConnectionCallbacks() {

																									@SuppressLint("MissingPermission")
																									@Override
																									public void onConnected(Bundle bnd) {
																										System.out.println("GFTIS:- onConnected");
																										
																										// With no last known location, updates are requested
																										// and the rest waits for the first fix, which
																										// onLocationChanged hands back to this method.
																										final Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
																										
																										if(location==null){
																											// Monitoring current location state(accuracy)
																											LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, GeofenceTransitionsIntentService.this);	
																											return;
																										}else{
																											currentLat=location.getLatitude();
																											currentLng=location.getLongitude();
																										}
																										
																										
																										
																										
																										try {
																											

																											// These locations are built from bare coordinates
																											// with an empty provider name, only to measure the
																											// straight-line distance between the station and the
																											// device.
																											Location stationLoc = new Location("");
																											stationLoc.setLatitude(stationLat);
																											stationLoc.setLongitude(stationLng);

																											Location selfLoc = new Location("");
																											selfLoc.setLatitude(currentLat);
																											selfLoc.setLongitude(currentLng);

																											// Distance in KMS
																											float distance = stationLoc.distanceTo(selfLoc) / 1000;
																											// Formats to one decimal, so 2345 m becomes 2.345
																											// and shows as 2.3 KMS.
																											showNotification("You're about to reach your Destination",
																													"You are " + String.format("%.1f", distance) + " KMS away from " + stationName + " station.");
																											
																											
																											// The alarm record and the geofence share one id.
																											// The geofence is removed through apiClient, so
																											// removal must come before disconnect, and
																											// geofenceId is cleared last.
																											AlarmDatabase adb = new AlarmDatabase(GeofenceTransitionsIntentService.this);
																											
																											adb.deleteAlarm(geofenceId);
																											LocationServices.GeofencingApi.removeGeofences(apiClient, Collections.singletonList(geofenceId));
																											apiClient.disconnect();
																											
																											geofenceId = null;

																										} catch (Exception e) {
																											System.out.println("GFTIS:- Error catched in finding distance between the locations.");
																										}

																									}

																									@Override
																									public void onConnectionSuspended(int res) {
																										System.out.println("GFTIS:- onConnectionSuspended");
																									}
																								};

	private GoogleApiClient.OnConnectionFailedListener	connectionFailedListener	= new GoogleApiClient.OnConnectionFailedListener() {
																		@Override
																		public void onConnectionFailed(ConnectionResult conRes) {
																			System.out.println("GFTIS:- onConnectionFailed");
																		}
																	};

	/**
	 * onHandleIntent and the location callbacks write these, and onConnected reads them; the 0.0
	 * and null starting values stand until an intent arrives.
	 */
	double												currentLat					= 0.0;
	double												currentLng					= 0.0;
	double												stationLat					= 0.0;
	double												stationLng					= 0.0;
	String												stationName					= null;
	String												geofenceId					= null;

	public GeofenceTransitionsIntentService() {
		super("GeofenceTransitionsIntentService");

	}

	public void showNotification(String title, String msg) {
		NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, AlarmActivity.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// CLEAR_TOP with SINGLE_TOP brings an existing AlarmActivity to the front instead of
		// stacking a new one. Newer Android versions require pending intents to declare
		// mutability, which FLAG_IMMUTABLE does.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm_tone);
		// From Android O on, a notification shows only in a channel, which also carries its sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves its sound and importance unchanged, so
			// those settings take effect only the first time.
			NotificationChannel channel = new NotificationChannel("station_alarm", "Station alarm", NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			notifyMgr.createNotificationChannel(channel);
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "station_alarm");

		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setContentText("Indian Railway");
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentIntent(pendingIntent);

		// Expandable Notifications
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(msg);
		notificationBuilder.setStyle(bigTextStyle);

		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// The pattern alternates wait and vibrate times, starting with a wait: five one-second
		// pauses and five one-second buzzes.
		notificationBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 });
		notificationBuilder.setSound(sound);
		notificationBuilder.setAutoCancel(true);
		Notification notification = notificationBuilder.build();
		// A fixed id of 0 makes each new notification replace the one before.
		notifyMgr.notify(0, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("GFTIS:- onHandleIntent");

		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		// On error, only a log line is written and nothing else happens.
		if (geofencingEvent.hasError()) {

			System.out.println("GFTIS:- Goefencing Error " + geofencingEvent.getErrorCode());

		} else {

			// Coordinates arrive as strings under stationLat and stationLong and are parsed here;
			// the uuid extra is the geofence id used later for removal.
			stationLat = Double.parseDouble(intent.getStringExtra("stationLat"));
			stationLng = Double.parseDouble(intent.getStringExtra("stationLong"));
			stationName = intent.getStringExtra("station");
			geofenceId = intent.getStringExtra("uuid");

			// Requests high accuracy at 1-second intervals; this request is used only when
			// onConnected finds no last known location.
			LocationRequest req = LocationRequest.create();
			req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			req.setInterval(1 * 1000L);
			req.setFastestInterval(1 * 1000L);
			locationRequest = req;

			// Get the transition type.
			int geofenceTransition = geofencingEvent.getGeofenceTransition();

			System.out.println("GFTIS:- geofenceTransition = " + geofenceTransition + " Enter : 1" + "Exit : 2");

			// Test that the reported transition was of interest.
			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

				// Create an instance of GoogleAPIClient.
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
				// Connecting is asynchronous, so the distance and notification work continues in
				// connectionCallbacks once the client connects.
				builder.addApi(LocationServices.API);

				builder.addConnectionCallbacks(connectionCallbacks);
				builder.addOnConnectionFailedListener(connectionFailedListener);
				apiClient = builder.build();
				apiClient.connect();

			} else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

				System.out.println("GFTIS:- Showing Notification...");
				showNotification("Exited", "Exited from Station Range");
			} else {

				showNotification("Error", "Error");
				System.out.println("GFTIS:- Error");
			}

		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// One fix is enough: the updates stop and onConnected, which waited for it, goes on.
		currentLat = location.getLatitude();
		currentLng = location.getLongitude();
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		// onConnected reads the last known location again. When that is still null, it requests
		// updates anew instead of using the fix stored here.
		connectionCallbacks.onConnected(null);

	}
}
