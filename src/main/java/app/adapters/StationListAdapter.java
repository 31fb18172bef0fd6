/*
 * Feeds a ListView one row per station, where each station is a list of strings. getView inflates
 * a new row or reuses a recycled one, then writes the second and third strings of that station,
 * joined by " - ", into the row's single text view.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;

public class StationListAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;

    private Context context;
    /**
     * Each inner list is one station; only indexes 1 and 2 are read, so every inner list needs at
     * least three entries.
     */
    ArrayList<ArrayList<String>> stations;

    private Boolean isStationList = true;

    public StationListAdapter(Context context, ArrayList<ArrayList<String>> stations) {
        this.context = context;
        this.stations = stations;
    }

    public int getCount() {
        return stations.size();
    } 

    public Object getItem(int position) {
        return null;
    } 

    public long getItemId(int position) {
        return 0;
    } 

    public View getView(int position, View convertView, ViewGroup parent) {

        StationViewHolder holder;

        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_stationsandtrains, null);

            holder = new StationViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.listitem_stationname);
            // Storing the holder as the view's tag lets a recycled row skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (StationViewHolder) convertView.getTag();
        }
        if (stations.isEmpty() || stations.size()==0)
            return convertView;
        // Example: a station ["0", "A1", "Alpha"] shows as "A1 - Alpha".
        holder.nameView.setText(stations.get(position).get(1) + " - " + stations.get(position).get(2));

        return convertView;
    }

    public static class StationViewHolder {
        TextView nameView;
    }

}
