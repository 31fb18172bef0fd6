/*
 * Shows saved alarms in a list and deletes one by removing its geofence through Google Play
 * location services. Each alarm is a list of strings read by index: 0 is the geofence id, 1 the
 * station name, 2 the radius, 3 the latitude and 4 the longitude. Tapping a row's delete icon
 * stores that id in pendingGeofenceId and connects a new GoogleApiClient. When it connects,
 * onConnected removes the geofence and, on success, deletes the alarm from AlarmDatabase and
 * reloads the list. pendingGeofenceId is the state shared between the click and the callbacks, and
 * the failure, suspension and result callbacks each clear it.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.dorlabex.livetrainstatus.app.R;

import customfonts.MyTextView_Bold;
import customfonts.MyTextView_Medium;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {

    /**
     * Shared by all adapter instances; getView reassigns it whenever it inflates a new row.
     */
    private static LayoutInflater inflater = null;


    /**
     * Mutated in place by setAlarms and by the delete callback, so the list object the caller
     * passed in changes too.
     */
    private ArrayList<ArrayList<String>> alarms;
    private Activity activity;

    public AlarmAdapter(Activity activity, ArrayList<ArrayList<String>> alarms) {
        this.activity = activity;
        this.alarms = alarms;
    }

    /**
     * Rebuilt by each connectClient call; the removal callback uses whichever client was built
     * last and disconnects it.
     */
    GoogleApiClient apiClient;
    String pendingGeofenceId = "";


    /**
     * Registers the adapter's listeners before connect, so the removal itself starts in
     * onConnected rather than here.
     */
    public void connectClient(Activity activity) {
        // Create a GoogleApiClient instance
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this.connectionCallbacksListener);
        builder.addOnConnectionFailedListener(this.connectionFailedListener);
        apiClient = builder.build();
        apiClient.connect();
    }

    public void setAlarms(ArrayList<ArrayList<String>> newAlarms) {
        // Calling removeAll with the list itself empties it; the same object is then refilled, so
        // the reference shared with the caller stays valid.
        alarms.removeAll(alarms);
        alarms.addAll(newAlarms);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so getView can draw the no-alarm placeholder; three
        // alarms give three rows.
        if (alarms.size() <= 0)
            return 1;
        else
            return alarms.size();
    }

    /**
     * Rows are read straight from alarms inside getView, so no item object or stable id is
     * supplied here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Cached in each row's tag so that recycled rows skip the findViewById lookups.
     */
    public static class AlarmViewHolder {
        public MyTextView_Bold positionView;
        public MyTextView_Bold stationNameView;
        public MyTextView_Medium latitudeView;
        public MyTextView_Medium longitudeView;
        public MyTextView_Medium radiusView;
        public ImageView deleteButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlarmViewHolder holder;
        // Only a fresh row is inflated and looked up; a recycled convertView already carries its
        // holder in its tag.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_alarm_history, null);

            holder = new AlarmViewHolder();
            holder.positionView = (MyTextView_Bold) convertView.findViewById(R.id.lv_pos);
            holder.stationNameView = (MyTextView_Bold) convertView.findViewById(R.id.lv_station_name);

            holder.latitudeView = (MyTextView_Medium) convertView.findViewById(R.id.lv_latitude);
            holder.longitudeView = (MyTextView_Medium) convertView.findViewById(R.id.lv_longitude);
            holder.radiusView = (MyTextView_Medium) convertView.findViewById(R.id.lv_radius);

            holder.deleteButton = convertView.findViewById(R.id.lv_delete);

            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }
        // Placeholder row: dashes for every value and the delete icon hidden, so the single row
        // reported by getCount cannot start a removal.
        if (alarms.size() <= 0) {
            holder.positionView.setText("0.");
            holder.stationNameView.setText(activity.getResources().getString(R.string.text_no_alarm_set));
            holder.latitudeView.setText(" - ");
            holder.longitudeView.setText(" - ");
            holder.radiusView.setText(" - ");
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            // Positions count from 1 on screen, so position 0 shows "1."; the radius at index 2
            // gets a " Kms" suffix.
            holder.positionView.setText((position + 1) + ".");
            holder.stationNameView.setText(alarms.get(position).get(1));
            holder.latitudeView.setText(alarms.get(position).get(3));
            holder.longitudeView.setText(alarms.get(position).get(4));
            holder.radiusView.setText(alarms.get(position).get(2) + " Kms");
            holder.deleteButton.setVisibility(View.VISIBLE);

            // The listener is set again on every bind because a recycled row would otherwise keep
            // a listener that captured another position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one deletion is tracked at a time; the id stored here is the one
                    // onConnected passes to removeGeofences.
                    pendingGeofenceId = alarms.get(position).get(0);
                    connectClient(activity);
                }
            });

        }
        return convertView;
    }

    /**
     * On a failed connection the pending id is cleared and no alarm is deleted.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            System.out.println("ADAPTER-- onConnectionFailed");
            pendingGeofenceId = "";
        }

    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacksListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            List<String> geofenceIds = new ArrayList<>();
            geofenceIds.add(pendingGeofenceId);
            if (geofenceIds.size() > 0) {
                // The database row is deleted only after the geofence removal reports success, so
                // a failed removal leaves the alarm listed.
                LocationServices.GeofencingApi.removeGeofences(apiClient, geofenceIds).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            AlarmDatabase db = new AlarmDatabase(activity);
                            db.deleteAlarm(pendingGeofenceId);
                            // The list is reloaded from the database rather than dropping one
                            // entry, so it matches the stored alarms.
                            alarms.removeAll(alarms);
                            alarms.addAll(db.getAlarms());
                            notifyDataSetChanged();
                            System.out.println("ADAPTER-- GeoFence Removed - UUID: " + pendingGeofenceId);
                        } else {
                            System.out.println("ADAPTER-- Removing geofence failed: " + status.getStatusCode());
                        }
                        // Cleared and disconnected on both outcomes, which ends this deletion.
                        pendingGeofenceId = "";
                        apiClient.disconnect();
                    }
                });
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            System.out.println("ADAPTER-- Connecting to GoogleApiClient suspended.");
            pendingGeofenceId = "";
        }
    };


}
