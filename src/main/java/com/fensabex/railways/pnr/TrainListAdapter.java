/*
 * Shows a list of trains in a ListView with each map's from, to and stationname values. Tapping a
 * row stores the train number under the traincode preference and opens TimeTable or RouteResult.
 * The boolean "flag" extra of the hosting activity's intent chooses which one.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.HashMap;
import java.util.List;

public class TrainListAdapter extends BaseAdapter
{	
	LayoutInflater inflater;
	List<HashMap<String, String>> items;
	SharedPreferences prefs;
	Activity activity;
	public TrainListAdapter(Activity activity,List<HashMap<String, String>> items)
	{
		try
		{
			this.items=items;
			this.activity=activity;
			this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = this.activity.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public int getCount() 
	{
		
			return items.size();
		
	}
	@Override
	public Object getItem(int position) 
	{
	    // Returns the position rather than the row map.
	    return position;
	}
	@Override
	public long getItemId(int position) 
	{
	    return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
	        // Only a null convertView is inflated; recycled rows keep their views and get new
	        // texts.
	        if(convertView==null)
	        try
	        {
	            convertView = inflater.inflate(R.layout.trainschedulelistdata, null);
	        }
	        catch (Exception e) 
	        {
				
				e.printStackTrace();
			}
	        
	    final TextView trainno = (TextView)convertView.findViewById(R.id.trainname);
	    final TextView to = (TextView)convertView.findViewById(R.id.to);
	    final TextView from = (TextView)convertView.findViewById(R.id.from);
	    
	    	 from.setText( items.get(position).get("from"));
	    	 to.setText( items.get(position).get("to"));
	    	 trainno.setText( items.get(position).get("stationname"));
	    	 
	    // A new listener is set on every bind and replaces the one a recycled view had, so the
	    // captured position always matches the row shown.
	    convertView.setOnClickListener(new View.OnClickListener() {
			
	    	Intent nextIntent;
			
	    	
			@Override
			public void onClick(View v) 
			{
				
				// A missing extra defaults to true, so TimeTable opens unless the starting intent
				// sets flag to false.
				boolean flag=activity.getIntent().getBooleanExtra("flag", true);
				String traincode;
				if(flag)
				{
					nextIntent=new Intent(activity,TimeTable.class);
					
					// The number is the text before the first space: "12345 SAMPLE EXP" gives
					// "12345".
					traincode= items.get(position).get("stationname").split(" ")[0];
					
					prefs.edit().putString( "traincode", traincode ).commit();
					
					activity.startActivity(nextIntent);
				}
				else
				{
					// Stores the same value as the other branch; only the screen opened differs.
					nextIntent=new Intent(activity,RouteResult.class);
					
					traincode= items.get(position).get("stationname").split(" ")[0];
					
					prefs.edit().putString( "traincode", traincode ).commit();
					
					activity.startActivity(nextIntent);
				}
				
			}
		});
	return convertView;
	}

}
