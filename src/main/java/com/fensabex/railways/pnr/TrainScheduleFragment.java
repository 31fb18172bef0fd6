/*
 * Loads and shows a train's timetable. onCreateView binds the header, the seven day views and the
 * list, then loadSchedule checks connectivity and starts ScheduleFetchTask. The task's
 * onPostExecute reads the "traincode" preference, builds the request URL and queues a Volley
 * request. That request's listener fills runningDays and scheduleRows, colours the running days
 * green and attaches a RouteResultAdapter. A spinner shows before the request and is hidden on
 * success, on a parse failure and on error. The live-status button opens LiveStatusResult with the
 * code parsed by the latest load.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

public class TrainScheduleFragment extends Fragment {
    
	TextView trainNameView;
	TextView monView;
	TextView tueView;
	TextView wedView;
	TextView thuView;
	TextView friView;
	TextView satView; 
	TextView sunView;
	TextView liveStatusButton; 
	AVLoadingIndicatorView progressBar;
	ListView listView;
	SharedPreferences prefs;
	/**
	 * Running days of the latest load; each response empties the list before it adds its days.
	 */
	ArrayList<String> runningDays = new ArrayList<String>();
	/**
	 * Created in onCreateView, which must run before any load. Each successful response appends
	 * its stops here, and the list is then shown through a new RouteResultAdapter.
	 */
	List<HashMap<String, String>> scheduleRows;
	String trainName="";
	/**
	 * Parsed from the stored preference in onPostExecute and empty until then, so a tap on the
	 * live-status button before that point sends an empty string.
	 */
	String trainCode = "";
	
	/**
     * This method checks internet connection
     * 
     * @param context
     * @return true if internet connection is available otherwise false.
     */
    public static final boolean isNetworkAvailable(Context context) {
        // Only the mobile and Wi-Fi networks count, and true comes back if either reports
        // connected; a null context or a missing ConnectivityManager gives false.
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean connectedMobile = info != null ? info.isConnected() : false;

        info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connectedWifi = info != null ? info.isConnected() : false;

        return connectedMobile || connectedWifi;
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_route_list, container,false);

	 	trainNameView = (TextView) rootView.findViewById(R.id.trainname);
	 	monView = (TextView) rootView.findViewById(R.id.mon);
	 	tueView = (TextView) rootView.findViewById(R.id.tue);
	 	wedView = (TextView) rootView.findViewById(R.id.wed);
	 	thuView = (TextView) rootView.findViewById(R.id.thu);
	 	friView = (TextView) rootView.findViewById(R.id.fri);
	 	satView = (TextView) rootView.findViewById(R.id.sat);
	 	sunView = (TextView) rootView.findViewById(R.id.sun);
	 	liveStatusButton = (TextView) rootView.findViewById(R.id.Live_Status);
	    
	 	// The listener reads trainCode when tapped, not when set up, so it sends whichever code
	 	// the latest load parsed.
	 	liveStatusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LiveStatusResult.class);
                i.putExtra("src", trainCode);
                startActivity(i);
				
			}
		});
	 	
	 	listView = (ListView) rootView.findViewById(R.id.list);
	 	progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
	 	scheduleRows = new ArrayList<HashMap<String, String>>();
	 	
	 	// Preferences are assigned before loadSchedule because the task's onPostExecute reads the
	 	// train code from them.
	 	prefs = getActivity().getSharedPreferences(
                "com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
	    loadSchedule();
		return rootView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/* Method for loading  Data  */
			public void loadSchedule() {
				try {
					// Offline, a non-cancelable dialog lets "Yes" run loadSchedule again and
					// recheck, while "No" finishes the activity. Online, a new task starts on each
					// call.
					if (! isNetworkAvailable(getActivity().
	                        getApplicationContext())) {
	                    AlertDialog.Builder builder = new AlertDialog.Builder(
	                            getActivity());
	                    builder.setMessage(
	                    		getResources().
	                            getString(R.string.
	                                    msg_connect_internet))
	                            .setCancelable(false)
	                            .setPositiveButton("Yes",
	                                    new DialogInterface.OnClickListener() {
	                                        public void onClick(
	                                                DialogInterface dialog, int id) {
	                                            loadSchedule();
	                                        }
	                                    })
	                            .setNegativeButton("No",
	                                    new DialogInterface.OnClickListener() {
	                                        public void onClick(
	                                                DialogInterface dialog, int id) {
	                                            getActivity().finish();
	                                        }
	                                    });
	                    AlertDialog alert = builder.create();
	                    alert.show();
	                } else {
	                	// From Honeycomb on, the task runs on the shared thread pool instead of
	                	// the serial executor. The empty string argument has no effect, because
	                	// doInBackground ignores its parameters.
	                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	                	  new ScheduleFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");}
	  				  else{
	  						new ScheduleFetchTask().execute();
	  					}	                  
	                }
				}catch (Exception ex){}
	}

		public class ScheduleFetchTask extends AsyncTask<String, Integer, String> {

			/**
			 * Read in onPostExecute to choose the endpoint: true uses the first address and false
			 * the second.
			 */
			boolean useAlternateApi = false;
			 
			@Override
			protected String doInBackground(String... params) {
				// No work happens off the main thread here. The network call is the Volley request
				// queued in onPostExecute, so the task only orders the spinner and that request.
				return null;
			
			}	 
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// This runs on the main thread before the request is built, so the spinner is
				// visible while the response is awaited.
				progressBar.setVisibility(View.VISIBLE);
				
			}

			@Override
			protected void onPostExecute(String result) {

				
				  try{
					  
					  // The stored value is expected to look like "name - code"; the last "-"
					  // splits it, so "Express - 12963" gives name "Express" and code "12963". A
					  // value with no "-", like the default "12963", is all code and no name.
					  trainCode = prefs.getString("traincode", "12963");
					  System.out.println("ABC:: :: traincode:: " + trainCode);
					  trainName = trainCode.substring(0, Math.max(trainCode.lastIndexOf("-"), 0)).trim();
	    			  System.out.println("ABC:: :: nameTrain:: " + trainName);
	    			  trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1 , trainCode.length()).trim();
					  System.out.println("ABC:: :: Traincode :: " + trainCode);
					  
					  // Both endpoints take the parsed numeric code as the trainNum parameter.
					  String sourceURL = useAlternateApi ?
			    		"http://schedule-api.example/api/newtrainschedule?trainNum=" + trainCode :
			    		"http://api.indianrails.in/newtrainschedule?trainNum=" + trainCode;
			    
					  System.out.println("ABC:: :: URL:: " + sourceURL);
					  
					  StringRequest strReq = new StringRequest(Request.Method.GET, sourceURL,
	            
				            new Response.Listener<String>() {
				                @Override
				                public void onResponse(String response) {
				                	try{
				                		System.out.println("ABC:: :: response:::::::::::::" + response);
				                		
				                		JSONObject json = new JSONObject(response);
				                						                		
				                		//Saves Running Days Array
				                		String daysRunning = json.getString("daysRunning");
				                		
				                		// daysRunning is expected as a label, then ": ", then
				                		// space-separated day names, so "Runs On: MON WED FRI"
				                		// gives MON, WED and FRI. Text without ": " throws at
				                		// strSplit[1], and the catch only hides the spinner.
				                		String[] strSplit = daysRunning.split(": ");
				                		String data = strSplit[1];
				                		
				                		 String[] strSplit2 = data.split(" ");
				                		
				                		 runningDays.clear();
				                		 for(int i =0; i< strSplit2.length; i++){
				                			 runningDays.add(strSplit2[i].trim());
				                			 System.out.println("ABC:: :: data:::" + runningDays.get(i));
				                		 }
				                		 
				                		 System.out.println("ABC:: :: data.size(background)::: " + runningDays.size());
				                		
				                		//Saves Schedule Rows
				                		 JSONArray array = json.getJSONArray("scheduleData");
				                 		 
				                		 // Each stop becomes one map using the keys
				                		 // RouteResultAdapter reads, with avgDelay stored under
				                		 // "halt". A stop missing any of these fields throws and
				                		 // ends the parse before the adapter is set.
				                		 for(int i=0; i < array.length(); i++){
				                              JSONObject stop = array.getJSONObject(i);
				                		  
				                              HashMap<String, String> map = new HashMap<String, String>();
				                			  
				                			  map.put("station", stop.getString("stationName"));
				                			  map.put("arrival", stop.getString("arrivalTime"));
				                			  map.put("departure", stop.getString("departureTime"));
				                			  map.put("distance",stop.getString("distance"));
				                			  map.put("halt", stop.getString("avgDelay"));
				                			  map.put("platform",stop.getString("platform"));
				                			  map.put("day", stop.getString("day"));
				                			  
				                			  scheduleRows.add(map);
				                             }
				                 		 
				                		 // The header is set only when the stored value had a name
				                		 // part; a code-only value keeps the layout's own text.
				                		 if(!trainName.equals( ""))
				                			 trainNameView.setText(trainName + " - " + trainCode);
				                		 
				                		 // Day names are compared case-insensitively with
				                		 // three-letter abbreviations, and views of days not
				                		 // listed keep their current background.
				                		 for(int i=0; i<runningDays.size(); i++){
				                			 
				                			 if(runningDays.get(i).equalsIgnoreCase("MON"))
				                				 monView.setBackgroundResource(R.drawable.ovel_green);
				                			 else if(runningDays.get(i).equalsIgnoreCase("TUE"))
				                				 tueView.setBackgroundResource(R.drawable.ovel_green);
				                			 else if(runningDays.get(i).equalsIgnoreCase("WED"))
				                				 wedView.setBackgroundResource(R.drawable.ovel_green);
				                			 else if(runningDays.get(i).equalsIgnoreCase("THU"))
				                				 thuView.setBackgroundResource(R.drawable.ovel_green);
				                			 else if(runningDays.get(i).equalsIgnoreCase("FRI"))
				                				 friView.setBackgroundResource(R.drawable.ovel_green);
				                			 else if(runningDays.get(i).equalsIgnoreCase("SAT"))
				                				 satView.setBackgroundResource(R.drawable.ovel_green);
				                			 else if(runningDays.get(i).equalsIgnoreCase("SUN"))
				                				 sunView.setBackgroundResource(R.drawable.ovel_green);
				                			 
				                		 }
				                		 
				                		 // The adapter is built only after all rows are added, so
				                		 // the list shows the whole schedule in response order.
				                		 BaseAdapter ad = new RouteResultAdapter(getActivity(), scheduleRows);
				                		 
				                		 Log.i("BEFORE" , "<<------------- Before SetAdapter-------------->>");
				                		 listView.setAdapter(ad);
				                	         ad.notifyDataSetChanged();
				                	         Log.i("AFTER" , "<<------------- After SetAdapter-------------->>");
				                	     	// The spinner is hidden only once the adapter is in
				                	     	// place, and the catch below also hides it when any
				                	     	// parse step fails.
				                	     	progressBar.setVisibility(View.GONE);
				                	}catch(Exception ex){
				                		progressBar.setVisibility(View.GONE);}
				                }
    
				            }, new Response.ErrorListener() {
				                @Override
				                public void onErrorResponse(VolleyError error) {
				                	// On a request error, the spinner is hidden and a dialog
				                	// offers two choices: Cancel finishes the activity, and Retry
				                	// calls loadSchedule, which rechecks connectivity and starts a
				                	// new task.
				                	try{
				                        progressBar.setVisibility(View.GONE);
				                        AlertDialog.Builder builder = new AlertDialog.Builder(
				    							 getActivity());
					    			         builder.setTitle(getResources().
				    	                     getString(R.string.server_error))
				    	                     .setMessage(getResources().
				    	                     getString(R.string.msg_server_error))
				    	                     .setIcon(R.drawable.alert_logo)
				    	                     .setNegativeButton("Cancel",
				    	                     new DialogInterface.OnClickListener() {
				    	                     public void onClick(DialogInterface dialog, int id) {
				    	                    	 	getActivity().finish();
				    	                     }
				    	                     })
				    	                     .setPositiveButton(("Retry"),
				    	                     new DialogInterface.OnClickListener() {		
				    	                    	 	public void onClick(DialogInterface dialog, int which) {
				    	                    	 		loadSchedule();
				    	                     }
				    	                     })
				    	                     .create().show();
				                         
				                	}catch(Exception ex){}
				                }
				            });
				    		// The request starts only once it is handed to AppController's shared
				    		// queue. Its listeners run later on the main thread, after
				    		// onPostExecute has returned.
				    		AppController.getInstance().addToRequestQueue(strReq, "cancelled_obj_req");
					  
				  }catch(Exception ex){progressBar.setVisibility(View.GONE);}
			}
		}
}
