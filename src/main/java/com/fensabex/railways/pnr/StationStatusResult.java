/*
 * Shows the live schedule of one station. The station text arrives in the "src" extra, its part
 * after the dash is sent as a query to a web service through the app's Volley queue, and the JSON
 * reply fills a list of trains. checkNetworkAndLoad guards each load with a connectivity test, and
 * both the no-network dialog and the server-error dialogs either loop back into it or finish the
 * activity. Parsed trains collect in the schedule field and are shown by StationStatusAdapter,
 * whose rows open RouteResult after storing the chosen train in the "traincode" preference.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationStatusResult extends BaseActivity{
 
/**
 * True only when the mobile or the Wi-Fi network reports connected. A null context or a missing
 * ConnectivityManager gives false, and other network types are not checked.
 */
public static final boolean isNetworkAvailable(Context context) {
   	 
	 if (context == null)
	     return false;
	 ConnectivityManager connectivityManager = (ConnectivityManager) context
	         .getSystemService(Context.CONNECTIVITY_SERVICE);
	 if (connectivityManager == null)
	     return false;
	 NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(
	         ConnectivityManager.TYPE_MOBILE);
	 NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(
	         ConnectivityManager.TYPE_WIFI);
	 boolean isMobileAvailable = mobileNetworkInfo != null ? mobileNetworkInfo
	         .isConnected() : false; // on 3g or edge
	 boolean isWifiAvailable = wifiNetworkInfo != null ? wifiNetworkInfo
	         .isConnected() : false; // on wifi
	 return isMobileAvailable || isWifiAvailable;
	 
 }

private StringRequest request;
String stationName;
String titleString;
/**
 * Created once in onCreate and never cleared; each parse appends to it.
 */
List<HashMap<String, String>> schedule;
TextView titleView;
/**
 * Reassigned by every getView call, so it holds the route button of the most recently bound row.
 */
LinearLayout routeButton;
ListView resultList;
AVLoadingIndicatorView progressIndicator;
private void loadStationStatus() {
	// The query is the text two characters past the first "-", trimmed and URL-encoded. For
	// "Central - CST", indexOf gives 8, the substring starts at 10 and the query is "CST". With no
	// dash, indexOf is -1 and only the first character is dropped. When called from onCreate, a
	// null stationName throws into its empty catch.
	String url = "https://api.indianrails.in/livestation?station="+Uri.encode(stationName.substring(stationName.indexOf("-")+2, stationName.length()).trim());
	
	System.out.println("HAHAHA: url:::::::::::::::::::::::::::"+url);
	// The indicator is hidden again on success, and in each error path after its dialog is shown.
	progressIndicator.setVisibility(View.VISIBLE);
	request = new StringRequest(Request.Method.GET, url,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						System.out.println("HAHAHA: response:::::::::::::::::::::::::::"+response);
						JSONObject object = new JSONObject(response);
						// titleString and scheduleData are required keys. A missing key throws
						// JSONException and leads to the server-error dialog below, as does any
						// missing per-train field.
						titleString = object.getString("titleString");
						titleView.setText(titleString);
						JSONArray scheduleData = object.getJSONArray("scheduleData");
						
						// Each train becomes a map with the five string fields the row layout
						// shows; getString turns numbers in the reply into text.
						for(int index = 0; index < scheduleData.length(); index++) {
							HashMap<String, String> item = new HashMap<String, String>();
							JSONObject train = scheduleData.getJSONObject(index);
							item.put("trainNumber", train.getString("trainNumber"));
							item.put("scheduledTime", train.getString("scheduledTime"));
							item.put("delay", train.getString("delay"));
							item.put("estimatedTime", train.getString("estimatedTime"));
							item.put("platformNo", train.getString("platformNo"));
							schedule.add(item);
						}
						
						// A new adapter is set on every successful load, and it wraps the same
						// schedule list rather than a copy.
						StationStatusAdapter adapter = new StationStatusAdapter(StationStatusResult.this, schedule);
						
						resultList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						progressIndicator.setVisibility(View.GONE);
						} catch (Exception e) {
							System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::"+e.getMessage());
							try {
								// Any parse failure, including one after some trains were added,
								// shows the same dialog as a network error: Cancel finishes the
								// activity and Retry runs checkNetworkAndLoad again.
								AlertDialog dialog = new AlertDialog.Builder(StationStatusResult.this)
										.setTitle(
												getResources().getString(
														R.string.server_error))
										.setMessage(
												getResources().getString(
														R.string.msg_server_error))
										.setIcon(R.drawable.alert_logo)
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														finish();
													}
												})
										.setPositiveButton("Retry",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														checkNetworkAndLoad();
													}
												})

										.create();
								dialog.show();
								progressIndicator.setVisibility(View.GONE);
							} catch (Exception ee) {
								
							}
						}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// Volley errors, such as a failed connection or an error status, get the
						// same dialog as bad replies.
						AlertDialog dialog = new AlertDialog.Builder(
								StationStatusResult.this)
								.setTitle(
										getResources().getString(
												R.string.server_error))
								.setMessage(
										getResources().getString(
												R.string.msg_server_error))
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										})
								.setPositiveButton("Retry",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												checkNetworkAndLoad();
											}
										})

								.create();
						dialog.show();
						progressIndicator.setVisibility(View.GONE);
					} catch (Exception e) {

					}
				}
			});
	// Sends the request through AppController's queue, tagged "cancelled_obj_req".
	AppController.getInstance().addToRequestQueue(request,
			"cancelled_obj_req");

	
}
@SuppressLint("NewApi")
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        // From API 21 the status bar is drawn in primary_dark. Translucency is cleared first
        // because a translucent status bar ignores setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));
    // Views are looked up before loading, since the response callbacks write to them.
    progressIndicator  = (AVLoadingIndicatorView)findViewById(R.id.progressBar1);
    titleView = (TextView)findViewById(R.id.title);
    resultList = (ListView)findViewById(R.id.list);
    try {
    	stationName = getIntent().getStringExtra("src");
    	System.out.println("src_name::: "+stationName);
    	// The returned preferences object is not kept; StationStatusAdapter opens the same file
    	// itself.
    	getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE);
    	// schedule must exist before checkNetworkAndLoad, because the response handler appends to
    	// it.
    	schedule = new ArrayList<HashMap<String, String>>();
    	checkNetworkAndLoad();
    } catch (Exception e) {
    	
    }
    }

@Override
protected void onDestroy() {
    super.onDestroy();
}

@Override
protected void onPause() {
    super.onPause();
}

@Override
protected void onResume() {
	super.onResume();
}

@Override
protected void onStart() {
    super.onStart();
}

@Override
protected void onStop() {
    super.onStop();
}
@SuppressLint("NewApi")
public void checkNetworkAndLoad() {
// With no connection, a non-cancelable dialog asks the user to connect. Yes calls this method
// again, which shows a new dialog if the device is still offline, and No finishes the activity.
if(isNetworkAvailable(this)) 
		loadStationStatus(); else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\n" +
					"please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									checkNetworkAndLoad();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
						
		}
}

/**
 * An inner, non-static class of the activity, so getView writes the activity's routeButton field;
 * it reads rows straight from the list it is given.
 */
public class StationStatusAdapter extends BaseAdapter {

    /**
     * The list passed in, not a copy, so it is the activity's schedule.
     */
    List<HashMap<String,String>> items;
    Context context;
    LayoutInflater inflater;
    SharedPreferences preferences;

    public StationStatusAdapter(Context context, List<HashMap<String, String>> scheduleData) {
        super();
        try {
            items = scheduleData;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            preferences = context.getSharedPreferences(
                    "com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        
        // A recycled row keeps its views; each text and the route click listener are set afresh
        // below for this position.
        if (view == null) {
            try {
                view = inflater.inflate(R.layout.stationstatus_row,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TextView trainNumber = (TextView) view.findViewById(R.id.trainNumber);
        TextView scheduledTime = (TextView) view.findViewById(R.id.scheduledTime);
        TextView delay = (TextView) view.findViewById(R.id.delay);
        TextView estimatedTime = (TextView) view.findViewById(R.id.estimatedTime);
        TextView platformNo = (TextView)view.findViewById(R.id.platformNo);
        
        routeButton = (LinearLayout) view.findViewById(R.id.route);
        
        // The listener captures position and reads items only when clicked.
        routeButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent routeResult = new Intent(
					context,
					RouteResult.class);
			// The train text is split at the first space: the part before is used as the number, the
			// rest as the name; a value with no space makes indexOf return -1 and substring
			// throw.
			String number = items.get(position).get("trainNumber").substring(0, items.get(position).get("trainNumber").indexOf(" ")).trim();
			String name = items.get(position).get("trainNumber").substring(items.get(position).get("trainNumber").indexOf(" "), items.get(position).get("trainNumber").length()).trim();
		// RouteResult is not given the train by intent; it is passed through the "traincode"
		// preference as name, "-", then number, written with commit() before the activity starts.
		preferences.edit().putString("traincode", name+"-"+number).commit();
		System.out.println("train;;;;;;;;;;;;;;"+name+"-"+number);
			// Started with the adapter's context, which is the activity, so no new-task flag is
			// needed.
			context.startActivity(routeResult);
		}
       
      });
      
        // The five texts come straight from the parsed reply with no formatting.
        trainNumber.setText(items.get(position).get("trainNumber"));
        scheduledTime.setText(items.get(position).get("scheduledTime"));
        delay.setText(items.get(position).get("delay"));
        estimatedTime.setText(items.get(position).get("estimatedTime"));
        platformNo.setText(items.get(position).get("platformNo"));
        return view;
    }

}

}
