/*
 * Renders one list row per map in rows. It copies the values under the keys station, arrival,
 * departure, halt, distance, platform and day into the row's matching text views.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.HashMap;
import java.util.List;

public class RouteResultAdapter extends BaseAdapter{
	Activity activity;
	List<HashMap<String, String>> rows;
	 LayoutInflater inflater;
	/**
	 * Setup failures are printed and not rethrown, so a null activity leaves inflater unset.
	 */
	public RouteResultAdapter(Activity activity, List<HashMap<String, String>> rows){
		try {
			this.rows = rows;
			this.activity = activity;
			inflater = (LayoutInflater)this.activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity.
					getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	public int getCount() {
		return rows.size();
	}

	/**
	 * The item and its id are both the row's position, because rows carry no separate key.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        try {
			// Only a missing row view is inflated. A recycled one is reused, and its children are
			// looked up again on every bind.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.routeresult_row, null);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
   
   		TextView arr = (TextView) vi.findViewById(R.id.arr);
		TextView dep = (TextView) vi.findViewById(R.id.dep);
		TextView avgdel = (TextView) vi.findViewById(R.id.halt);
		TextView distance = (TextView) vi.findViewById(R.id.dist);
		TextView platform = (TextView) vi.findViewById(R.id.platform);
		TextView day = (TextView) vi.findViewById(R.id.days);
		
		
		TextView stationTitle = (TextView) vi.findViewById(R.id.station);
		String stationValue = rows.get(position).get("station");
		
		// Each character outside ASCII becomes one space, so "Café" shows as "Caf ".
		stationValue = stationValue.replaceAll("[^\\p{ASCII}]", " ");
		
		stationTitle.setText(stationValue);
		// A key missing from the map gives null, and setText shows null as empty text.
		arr.setText(rows.get(position).get("arrival"));
		dep.setText(rows.get(position).get("departure"));
		avgdel.setText(rows.get(position).get("halt"));
		distance.setText(rows.get(position).get("distance"));
		platform.setText(rows.get(position).get("platform"));
		day.setText(rows.get(position).get("day"));
		
		return vi;
	}
	  
}
