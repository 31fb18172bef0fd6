/*
 * Binds a list of timetable stops to RecyclerView rows. Each item is a map read by the keys
 * station, arrival, departure, halt, distance, platform and day. Each row also has a TimelineView,
 * and every row gets the same type and alignment. The list is kept as given, so changes to it show
 * only after the owner notifies the adapter.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alorma.timeline.TimelineView;
import com.dorlabex.livetrainstatus.app.R;

import java.util.HashMap;
import java.util.List;

public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.TimetableViewHolder> {

    private LayoutInflater inflater;
    Activity activity;
    List<HashMap<String, String>> items;
    private Context context;

    /**
     * Looks up each row view once per inflated row, so binding does not repeat findViewById.
     */
    public class TimetableViewHolder extends RecyclerView.ViewHolder 
    {
        public TimelineView timelineView;
        public TextView dayView;
        TextView stationView;
        TextView arrivalView;
        TextView departureView;
        TextView haltView;
        TextView distanceView;
        TextView platformView;

        public TimetableViewHolder(View view, int viewType) {
            super(view);

            stationView=(TextView)view.findViewById(R.id.station); 
            arrivalView=(TextView)view.findViewById(R.id.arr);     
            departureView=(TextView)view.findViewById(R.id.dep);
            haltView=(TextView)view.findViewById(R.id.halt);
            distanceView=(TextView)view.findViewById(R.id.dist);
            platformView=(TextView)view.findViewById(R.id.platform);
            dayView=(TextView)view.findViewById(R.id.day);

            timelineView = (TimelineView) view.findViewById(R.id.timeline);
        }
    }

    public TimetableAdapter(Activity activity,List<HashMap<String, String>> items)
    {
		try
		{
			this.items=items;
			this.activity=activity;
			// The inflater set here is replaced in onCreateViewHolder by one built from the
			// parent's context.
			this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			activity.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public int getItemCount() 
	{
		// items must be non-null, since size() is called on it directly.
		return items.size();
	}
    
    @Override
    public void onBindViewHolder(TimetableViewHolder holder, int position) {
    	// A missing key gives null, which TextView shows as empty text.
    	holder.stationView.setText( items.get(position).get("station")); 
    	holder.arrivalView.setText( items.get(position).get("arrival"));     
    	holder.departureView.setText( items.get(position).get("departure"));
    	holder.haltView.setText( items.get(position).get("halt"));
    	holder.distanceView.setText( items.get(position).get("distance"));
    	holder.platformView.setText( items.get(position).get("platform"));
    	holder.dayView.setText( items.get(position).get("day"));
    	// timeline type 1, alignment 0
    	holder.timelineView.setTimelineType(1); 
        holder.timelineView.setTimelineAlignment(0);
    }

    @Override
    public TimetableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        this.inflater = LayoutInflater.from(this.context);
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout parameters.
        View itemView = this.inflater.inflate(R.layout.timetable_row, parent, false);

        return new TimetableViewHolder(itemView,viewType);
    }
}
