/*
 * Lists the stops of a train route, one row per stop, and marks the origin and destination
 * stations by colour. The constructor opens StationDatabase once, looks up each route row's
 * station by the code in column 0, and stores the records in stationInfo at matching indexes.
 * getView then reads routeRows and stationInfo by the same position. A row whose station code
 * equals originCode turns green, destinationCode red, and any other row white.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import database.StationDatabase;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;

public class TrainRouteAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;

    private Context context;

    ArrayList<ArrayList<String>> routeRows;
    /**
     * Parallel to routeRows: entry i is the station record for route row i, with its code at index
     * 0 and its name at index 1.
     */
    ArrayList<ArrayList<String>> stationInfo = new ArrayList<>();
    String originCode, destinationCode;

    // Constructor, used to init a lot of variables.
    public TrainRouteAdapter (Context context, ArrayList<ArrayList<String>> allRows,
                              String originCode, String destinationCode) {

        this.context = context;
        this.routeRows = allRows;
        this.originCode = originCode;
        this.destinationCode = destinationCode;

        StationDatabase database = new StationDatabase(this.context);
        // createDatabase is called before openDatabase; the lookups in the loop need the database
        // open, and it is closed only after every row is read.
        database.createDatabase();

        // This is used to fetch and store station information.
        database.openDatabase();
        for (int i = 0; i < routeRows.size(); i++) {
            // Column 0 of each route row is the station code used for the lookup.
            String code = routeRows.get(i).get(0);
            stationInfo.add(database.getStation(code));
        }
        database.closeDatabase();
    }

    public int getCount() {
        return routeRows.size();
    } 

    public Object getItem(int position) {
        return null;
    } 

    public long getItemId(int position) {
        return 0;
    } 

    public View getView(int position, View convertView, ViewGroup parent) {

        RouteViewHolder holder;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_trainroute, null);

            holder = new RouteViewHolder();
            holder.snoView = (TextView) convertView.findViewById(R.id.trainroute_sno);
            holder.stationNameView = (TextView) convertView.findViewById(R.id.trainroute_stationname);
            holder.arrivalView = (TextView) convertView.findViewById(R.id.trainroute_arrival);
            holder.daysView = (TextView) convertView.findViewById(R.id.trainroute_days);

            convertView.setTag(holder);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }
        if (routeRows.isEmpty() || routeRows.size()==0)
            return convertView;

        // If both codes are empty, this block is skipped and no background is set here.
        if (!(originCode.isEmpty()) || !(destinationCode.equals(""))) {
            // The origin is tested first, so a station that matches both codes is coloured green.
            if (originCode.equals(stationInfo.get(position).get(0))) {
                holder.snoView.setBackground(context.getResources().getDrawable(R.drawable.bg_green));
                holder.stationNameView.setBackground(context.getResources().getDrawable(R.drawable.bg_green));
                holder.arrivalView.setBackground(context.getResources().getDrawable(R.drawable.bg_green));
                holder.daysView.setBackground(context.getResources().getDrawable(R.drawable.bg_green));
            }
            else if (destinationCode.equals(stationInfo.get(position).get(0))) {
                holder.snoView.setBackground(context.getResources().getDrawable(R.drawable.bg_red));
                holder.stationNameView.setBackground(context.getResources().getDrawable(R.drawable.bg_red));
                holder.arrivalView.setBackground(context.getResources().getDrawable(R.drawable.bg_red));
                holder.daysView.setBackground(context.getResources().getDrawable(R.drawable.bg_red));
            }
            else {
                // Setting white explicitly clears the green or red a recycled row may still carry
                // from an earlier position.
                holder.snoView.setBackground(context.getResources().getDrawable(R.drawable.bg_white));
                holder.stationNameView.setBackground(context.getResources().getDrawable(R.drawable.bg_white));
                holder.arrivalView.setBackground(context.getResources().getDrawable(R.drawable.bg_white));
                holder.daysView.setBackground(context.getResources().getDrawable(R.drawable.bg_white));
            }
        }

        // position+1 because array indexing starts from 0
        holder.snoView.setText(String.valueOf(position+1));

        // Example: a record with code "A1" and name "Alpha" shows as "Alpha (A1)".
        holder.stationNameView.setText(stationInfo.get(position).get(1) + " (" + stationInfo.get(position).get(0) + ")" );
        // Columns 1 and 2 of the route row supply the arrival and days text as given.
        holder.arrivalView.setText(routeRows.get(position).get(1));
        holder.daysView.setText(routeRows.get(position).get(2));

        return convertView;
    }

    public static class RouteViewHolder {
        TextView snoView, stationNameView, arrivalView, daysView;
    }

}
