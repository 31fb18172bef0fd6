/*
 * Lets the user pick a station from an autocomplete list loaded from StationDatabase and a
 * distance on a seek bar. It then registers a circular geofence around that station whose
 * transitions start GeofenceTransitionsIntentService. A click validates the name and the location
 * providers, copies the station's coordinates and the distance into fields, builds the geofence
 * through addGeofence, then builds and connects a GoogleApiClient. onConnected reads those same
 * fields to fill the intent extras and add the geofence; on success the alarm is saved through
 * AlarmDatabase and the form and fields are reset. The fields thus carry one alarm from the click
 * to the asynchronous callbacks.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorlabex.livetrainstatus.app.R;

import customfonts.MyTextView_Bold;
import database.StationDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class AlarmSetFragment extends Fragment implements LocationListener {

    MyTextView_Bold distanceText;
    AutoCompleteTextView stationNameInput;
    SeekBar distanceSeekBar;
    ButtonRectangle setAlarmButton;

    /**
     * Rebuilt on every accepted click. The callbacks below and onLocationChanged use whichever
     * client was built last.
     */
    GoogleApiClient apiClient;
    /**
     * Filled in onConnected, one per alarm, with requestId's hash as the request code.
     */
    PendingIntent geofencePendingIntent;
    /**
     * Created in onCreateView and used only when no last location exists at connect time.
     */
    LocationRequest locationRequest;

    /**
     * Parallel to stationNames: index i in all three lists is the same station row. Coordinates
     * are kept as the strings read from the database and parsed on click.
     */
    List<String> stationLatitudes = new ArrayList<>();
    List<String> stationLongitudes = new ArrayList<>();

    /**
     * Runs after apiClient.connect() in the click handler, so requestId, geofenceList, radiusKms
     * and the station coordinates are already set when onConnected reads them.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int cause) {
            System.out.println("onConnectionSuspended");
        }

        @Override
        @SuppressLint({"MissingPermission", "WrongConstant"})
        public void onConnected(Bundle connectionHint) {
            System.out.println("onConnected");

            try {
                // With no cached fix, location updates are requested so that
                // currentLatitude/currentLongitude get filled later through onLocationChanged,
                // which then stops them.
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (location == null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, AlarmSetFragment.this);
                } else {
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                }
                // The extras are all strings. The station name is read from the input when the
                // connection completes, and the radius is whole kilometres, e.g. "5".
                Intent notificationIntent = new Intent(getActivity(), GeofenceTransitionsIntentService.class);
                notificationIntent.putExtra("station", stationNameInput.getText().toString().trim());
                notificationIntent.putExtra("kms", String.valueOf(radiusKms));
                notificationIntent.putExtra("uuid", requestId);
                notificationIntent.putExtra("stationLat", String.valueOf(stationLatitude));
                notificationIntent.putExtra("stationLong", String.valueOf(stationLongitude));

                // Each alarm has its own request code, so a new registration leaves the extras
                // seen by earlier geofences as they were.
                geofencePendingIntent = PendingIntent.getService(getActivity(), requestId.hashCode(), notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                // The request carries geofenceList, which addGeofence left holding only this
                // alarm's geofence.
                PendingResult<Status> status =
                        LocationServices.GeofencingApi.addGeofences(apiClient, buildGeofencingRequest(),
                                geofencePendingIntent);

                status.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // Only a successful registration is saved to the alarm table. The saved
                        // row uses the same id, name, radius and coordinates as the intent extras.
                        if (status.isSuccess()) {
                            System.out.println("Saving Geofence");
                            try {
                                // Store to sqlite
                                new AlarmDatabase(getActivity())
                                        .saveAlarm(requestId,
                                                stationNameInput.getText().toString().trim(),
                                                String.valueOf(radiusKms),
                                                String.valueOf(stationLatitude),
                                                String.valueOf(stationLongitude)
                                        );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Puts the form back to how onCreateView leaves it: an empty name and
                            // distance 5.
                            stationNameInput.getText().clear();
                            distanceSeekBar.setProgress(5);

                            // Clearing these after saving means the next alarm needs a fresh
                            // click. requestId stays null until addGeofence sets a new one.
                            stationLatitude = 0.0;
                            stationLongitude = 0.0;
                            requestId = null;
                        } else {
                            // On failure nothing is saved and the form keeps its values, so the
                            // user can press the button again.
                            System.out.println("Registering Geofence failed: " + status.getStatusCode()
                                    + " : " + status.getStatusMessage());
                        }
                    }
                });
            } catch (SecurityException securityException) {
                // Raised when location permission is not granted. In that case no geofence is
                // added and nothing is saved.
                System.out.println("---------------Error");
            }
        }
    };

    /**
     * Used when the client cannot connect. The dialog's only button closes the whole activity.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            System.out.println("onConnectionFailed");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getResources().getString(R.string.error));
            alertDialog.setMessage(getResources().getString(R.string.msg_error_location));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            alertDialog.show();
        }
    };

    /**
     * Set to the station's coordinates on click. They are then overwritten by the last known fix
     * in onConnected or by the first update in onLocationChanged.
     */
    double currentLatitude = 0.0;
    double currentLongitude = 0.0;
    /**
     * Holds at most one geofence, rebuilt by each addGeofence call.
     */
    private List<Geofence> geofenceList = new ArrayList<>();

    /**
     * Filled from the station database in onCreateView. The click handler accepts only an exact
     * match from this list.
     */
    List<String> stationNames = new ArrayList<>();

    /**
     * Centre of the pending alarm. Both values are reset to 0.0 after a successful save.
     */
    double stationLatitude = 0.0;
    double stationLongitude = 0.0;
    /**
     * Whole kilometres copied from the seek bar on click. A value of 0 never reaches a geofence
     * because the click handler returns first.
     */
    int radiusKms = 1;
    /**
     * A random UUID per alarm. It serves as the geofence id, an intent extra, the PendingIntent
     * request code via its hash, and the database key; it is null between alarms.
     */
    String requestId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.alarmset_fragment_tab1, container, false);

        // Without Google Play services only the error dialog is set up, and the view fields,
        // location request and listeners stay unset.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            stationNameInput = (AutoCompleteTextView) rootView.findViewById(R.id.station_name);
            stationNameInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // drawable at the right edge, which acts as a clear button.
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A press counts as hitting the clear icon when its x lies within the
                        // icon's width from the right edge. For example, with width 400 and icon
                        // width 48, x 352 or more clears the text, while x 300 returns false so
                        // the press edits text as usual.
                        if (event.getX() < (stationNameInput.getWidth() - stationNameInput
                                .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            return false;
                        }
                        stationNameInput.getText().clear();
                        return true;
                    }

                    return false;
                }
            });

            try {
                // Any exception while loading is printed and leaves the input without an adapter.
                // No suggestions then appear, and the lists keep whatever was added before the
                // failure.
                StationDatabase stationDb = new StationDatabase(getActivity());
                stationDb.createDatabase();
                stationDb.openDatabase();
                ArrayList<HashMap<String, String>> stationDetails = stationDb.getStations();
                // The lists are fields, so a second onCreateView call appends every station again.
                // indexOf then still finds the first copy, whose coordinates match.
                for (int i = 0; i < stationDetails.size(); i++) {
                    // String.valueOf turns a missing key into the text "null" rather than failing
                    // here.
                    stationNames.add(String.valueOf(stationDetails.get(i).get("name")));
                    stationLatitudes.add(String.valueOf(stationDetails.get(i).get("latitude")));
                    stationLongitudes.add(String.valueOf(stationDetails.get(i).get("longitude")));
                }

                stationDb.closeDatabase();// last closing
                ArrayAdapter<String> adapterSource = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, stationNames);
                // Suggestions appear after one typed character.
                stationNameInput.setThreshold(1); // Set the char threshold to 1
                stationNameInput.setAdapter(adapterSource);
            } catch (Exception e) {
                System.out.println("SIZE --- Catch::" + e.getMessage());
            }
            distanceText = (MyTextView_Bold) rootView.findViewById(R.id.distance);
            distanceSeekBar = (SeekBar) rootView.findViewById(R.id.distance_seekbar);
            // Distance starts at 5. The label uses the kms text for values above 1 and the km text
            // for 1 or 0; e.g. progress 5 gives the alert_before text, " 5 " and the kms text.
            distanceSeekBar.setProgress(5);
            distanceText.setText(distanceSeekBar.getProgress() > 1 ?
                    getResources().getString(R.string.alert_before) + " " + distanceSeekBar.getProgress() + " "
                            + getResources().getString(R.string.kms) :
                    getResources().getString(R.string.alert_before) + " " + distanceSeekBar.getProgress() + " "
                            + getResources().getString(R.string.km));

            distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same label rule as at start, redrawn on each change, including the reset to
                    // 5 after a save.
                    distanceText.setText(progress > 1 ?
                            getResources().getString(R.string.alert_before) + " " + progress + " "
                                    + getResources().getString(R.string.kms) :
                            getResources().getString(R.string.alert_before) + " " + progress + " "
                                    + getResources().getString(R.string.km));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Create the LocationRequest object
            locationRequest = LocationRequest.create();
            // Use high accuracy
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Set the update interval to 1 seconds
            locationRequest.setInterval(1000L);
            // Set the fastest update interval to 1 second
            locationRequest.setFastestInterval(1000L);

            setAlarmButton = (ButtonRectangle) rootView.findViewById(R.id.set_alarm);
            setAlarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name must be at least three characters after trimming and then exactly
                    // equal a station name, case and inner spaces included. Otherwise the click
                    // does nothing.
                    if (stationNameInput.getText().toString().trim().isEmpty()
                            || stationNameInput.getText().toString().trim().length() < 3) {
                        return;
                    }

                    if (stationNames.indexOf(stationNameInput.getText().toString().trim()) < 0) {
                        return;
                    }

                    // Either provider being on is enough. A provider whose check throws counts as
                    // off.
                    LocationManager manager = (LocationManager) (getActivity()).getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    boolean network_enabled = false;
                    try {
                        gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ignored) {
                    }
                    try {
                        network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ignored) {
                    }

                    // With both providers off, the user is offered location settings and no alarm
                    // is started.
                    if (!gps_enabled && !network_enabled) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(getResources().getString(R.string.location_service_disabled));
                        alertDialog.setMessage(getResources().getString(R.string.msg_alarm_location_service));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveButton("Open Location Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        alertDialog.show();
                    } else { // Location service enabled

                        // Progress 0 stops here with nothing registered. Any other value becomes
                        // the radius, e.g. 5 gives a 5000 m circle.
                        radiusKms = distanceSeekBar.getProgress();
                        if (radiusKms == 0) return;

                        // Both coordinate pairs take the station's position, and addGeofence
                        // receives that pair, so the circle is centred on the station. A stored
                        // value that is not a number throws NumberFormatException out of the
                        // handler.
                        currentLatitude = Double.parseDouble(stationLatitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));
                        currentLongitude = Double.parseDouble(stationLongitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));
                        stationLatitude = Double.parseDouble(stationLatitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));
                        stationLongitude = Double.parseDouble(stationLongitudes.get(stationNames.indexOf(stationNameInput.getText().toString().trim())));

                        // Add Geofence
                        addGeofence(currentLatitude, currentLongitude, radiusKms);

                        // Build a GoogleApiClient
                        GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(getActivity());
                        apiBuilder.addApi(LocationServices.API);
                        apiBuilder.addConnectionCallbacks(connectionCallbacks);
                        apiBuilder.addOnConnectionFailedListener(connectionFailedListener);
                        // The geofence and requestId are built above, before connect, because
                        // onConnected reads them as soon as the client connects.
                        apiClient = apiBuilder.build();
                        // Connect to the Google APIs
                        apiClient.connect();
                    }
                }
            });
        } else {
            // Without Google Play services, the only way out is a button that closes the activity.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getResources().getString(R.string.gps_not_found));
            alertDialog.setMessage(getResources().getString(R.string.msg_gps));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            alertDialog.show();
        }

        return rootView;
    }

    /**
     * Uses geofenceList as it stands when onConnected runs. The enter initial trigger fires a
     * transition at once if the device is already inside the circle.
     */
    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * geofenceList holds only the new alarm's geofence, so a request never resends earlier ones
     * with this alarm's intent.
     */
    public void addGeofence(double stationLatitude, double stationLongitude, int radiusKms) {
        // A fresh id per call replaces requestId, so the id from an unfinished earlier click is
        // dropped.
        requestId = UUID.randomUUID().toString();
        geofenceList.clear();
        // The radius is converted to metres, e.g. 3 km gives 3000 m. Both entering and leaving
        // fire the intent, and the geofence never expires on its own.
        geofenceList.add(new Geofence.Builder()
                .setRequestId(requestId)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(stationLatitude, stationLongitude, radiusKms * 1000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()
        );
    }

    /**
     * Reached only when onConnected asked for updates because no last location was cached.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        // One fix fills the position; the updates asked for in onConnected stop here.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates still waiting for a first fix stop with the screen.
        if (apiClient != null) LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }
}
