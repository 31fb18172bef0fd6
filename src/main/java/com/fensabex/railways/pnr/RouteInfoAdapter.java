/*
 * Fills a list view from three parallel lists, with one row for each entry of fromStations showing
 * that station and its distance to two decimals. Rows reuse their inflated views through a
 * ViewHolder kept in the view tag. Tapping a row starts StationStatusResult with that row's from
 * and to stations joined as its "src" extra.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.List;

public class RouteInfoAdapter extends BaseAdapter {
	Context context;
	private List<String> fromStations;
	private List<String> toStations;
	private List<Double> distances;   
	private static LayoutInflater inflater = null;
    /**
     * All three lists are read at the same position, so toStations and distances need at least as
     * many entries as fromStations, whose size sets the row count.
     */
    RouteInfoAdapter(  List<String>  fromStations, List<String> toStations, List<Double>  distances, Context context ){
    	this.context = context;
    	this.fromStations = fromStations;
    	this.toStations = toStations;
    	this.distances = distances;
    }

	@Override
	public int getCount() {
		return this.fromStations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		// Only a fresh row is inflated and has its children looked up; a recycled row gets them
		// back from its tag, so findViewById runs once per row view.
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.routeinfo_list_row, null);

			holder = new ViewHolder();
			holder.stationView = (TextView) vi.findViewById(R.id.list_item);
			holder.distanceView = (TextView) vi.findViewById(R.id.distance);
            holder.rowLayout = (LinearLayout) vi.findViewById(R.id.lv);
            vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
    
    if(fromStations.size() > 0) {
    	holder.stationView.setText(fromStations.get(position));
        // A distance of 12.345 shows as "12.35 KMs" in a locale that uses a dot. The listener is
        // set again on every bind, so a recycled row opens the station at its current position.
        holder.distanceView.setText( String.format("%.2f",distances.get(position)) +  " KMs");
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View callView) {
                final Context context = callView.getContext();
                final Intent i = new Intent(context, StationStatusResult.class);
                i.putExtra("src", fromStations.get(position) + " - " + toStations.get(position)   );
                context.startActivity(i);
                
              }
		});
    }
           
    return vi;
}public static class ViewHolder {
	TextView stationView;
	TextView distanceView;
    LinearLayout rowLayout;
}
}
