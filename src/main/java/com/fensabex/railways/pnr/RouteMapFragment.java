/*
 * Shows a train's route on a map. When the child map fragment reports the map ready, the fragment
 * checks connectivity and fetches the train's schedule with Volley. It then matches each stop's
 * bracketed station code against two bundled asset arrays of codes and coordinates, draws a marker
 * for each matched stop joined by red lines, and fits the camera to them. The train code comes
 * from the "traincode" preference loaded in onCreateView, so that must happen before loadRoute
 * runs. stationNames and stationCoords are fields that each successful response appends to, and
 * failures either offer a retry or finish the activity.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlabex.livetrainstatus.app.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteMapFragment extends Fragment implements OnMapReadyCallback {
	
	/**
	 * Full station strings from the response, in route order, expected as a name followed by a
	 * bracketed code; the text between the brackets is the lookup key.
	 */
	ArrayList<String> stationNames = new ArrayList<String>();
	/**
	 * One entry per matched stop, each a three-item list of latitude text, longitude text and the
	 * name before the bracket. Stops without a match are left out, so indices here need not line
	 * up with stationNames.
	 */
	ArrayList<ArrayList<String>> stationCoords = new ArrayList<ArrayList<String>>();
	/**
	 * Set in onMapReady and used by the response handler for drawing, so it stays null until the
	 * map is ready.
	 */
	GoogleMap googleMap;
	String trainCode;
	private SupportMapFragment mapFragment  ;
	SharedPreferences prefs;
	/**
     * This method checks internet connection
     * 
     * @param context
     * @return true if internet connection is available otherwise false.
     */
    public static final boolean isNetworkAvailable(Context context) {
        // Only the mobile and Wi-Fi networks are checked, and true comes back if either reports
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
		View rootView = inflater.inflate(R.layout.fragment_route_map, container,false);
	 	
		// Preferences are loaded here, before the map callback triggers loadRoute, because
		// fetchAndDrawRoute reads the train code from them.
		prefs = getContext().getSharedPreferences(
                "com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

        // Get Google Map Instance
        FragmentManager fm = getChildFragmentManager();
        // The map is a child fragment inside this fragment's layout, so it is found through the
        // child fragment manager. getMapAsync later calls onMapReady, which starts the load.
        mapFragment = (SupportMapFragment) fm
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return rootView;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The map starts at a fixed wide view with zoom 4.1, and the camera animates to the
        // route's bounds once stops are plotted.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(23.792585 , 80.626257), 4.1f));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap = googleMap;
        // Loading starts only after the map exists, because the response handler adds markers and
        // lines to googleMap.
        loadRoute(); 
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/* Method for loading  Data  */
		
		public void loadRoute() {
				// Offline, a non-cancelable dialog appears: "Yes" calls loadRoute again and so
				// rechecks the connection, and "No" finishes the host activity. Any exception here
				// ends the attempt with no message.
				try {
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
	                                            loadRoute();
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
	                	fetchAndDrawRoute();
	                }
				}catch (Exception ex){}
				
				
				
		}
		
		private void fetchAndDrawRoute() {
			
			 try{
				 
        		 // Splits on the last "-" like the schedule screen; a value without "-" is all code.
        		 trainCode = prefs.getString("traincode", "12963");
        		 // If there is no "-", lastIndexOf gives -1. Math.max turns that into 0, so the
        		 // name is empty, and the +1 below turns it into 0, so the code is the whole
        		 // trimmed value.
        		 String trainName = trainCode.substring(0, Math.max(trainCode.lastIndexOf("-"), 0)).trim();
    			 trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1 , trainCode.length()).trim();
    			
    	     // The request is only built here; its listener runs later on the main thread, where
    	     // it parses the response and draws.
    	     StringRequest strReq = new StringRequest(Request.Method.GET, "http://schedule-api.example/api/newtrainschedule?trainNum=" + trainCode,
    	            
          new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
         	
         	  try{  
         		
         		JSONObject json = new JSONObject(response);
         		 
         		 JSONArray array = json.getJSONArray("scheduleData");
         		 
         		 
         		 // Every stop name is collected first, in response order, and that order sets the
         		 // order of markers and connecting lines.
         		 for(int i=0; i < array.length(); i++){
                     JSONObject data = array.getJSONObject(i);
         			 stationNames.add(data.getString("stationName"));
         		  }
         		
         		// Two bundled JSON arrays form a lookup table: the code at index k of the keys
         		// file matches the "latitude,longitude" text at index k of the values file, so
         		// both files must share order and length.
         		InputStream inputStream = getActivity().getAssets().open("array_station_location_keys.json"); 
                // Each asset is read with one read call into a buffer sized by available(), then
                // decoded as UTF-8.
                byte[] stationKeys = new byte[inputStream.available()];
                inputStream.read(stationKeys);
                inputStream.close();
                JSONArray mainObj = new JSONArray(new String(stationKeys, "UTF-8") );
                ArrayList<String> stationCodes = new ArrayList<String>();
                for(int i=0; i<mainObj.length();i++){
                	stationCodes.add(mainObj.getString(i));
                }         		
         		
         		InputStream inputStream1 = getActivity().getAssets().open("array_station_location_values.json"); 
                byte[] res = new byte[inputStream1.available()];
                inputStream1.read(res);
                inputStream1.close();
                JSONArray mainObj1 = new JSONArray(new String(res, "UTF-8") );
                ArrayList<String> locations = new ArrayList<String>();
                for(int i=0; i<mainObj1.length();i++){
                	locations.add(mainObj1.getString(i));
                }         		
         		
                for(int i=0; i<stationNames.size(); i++){
                	try{
                		// For "Name (ABC)" the code is "ABC". A name lacking either bracket makes
                		// substring throw, and the catch below skips that stop.
                		String stationCode = stationNames.get(i).substring(stationNames.get(i).indexOf("(")+1, stationNames.get(i).indexOf(")")).trim();
                	// A code that is not among the keys gives -1, and that stop is logged and left
                	// off the map.
                	int pos = stationCodes.indexOf(stationCode);
                	if(pos == - 1)
                		System.out.println(i + ":.... DATA :: NOT FOUND -- " + stationCode);
                	else{
                		 // Only the first two comma parts are used; a value with fewer parts
                		 // throws, and that stop is skipped.
                		 String[] splitCoord      = locations.get(pos).split(",");
                		 ArrayList<String> stationCoord= new ArrayList<String>();
                		 stationCoord.add(splitCoord[0]);
                		 stationCoord.add(splitCoord[1]);
                		 // The marker title is everything before "(", so "Name (ABC)" becomes
                		 // "Name " with its trailing space kept.
                		 stationCoord.add(stationNames.get(i).substring(0, stationNames.get(i).indexOf("(")));
                		 stationCoords.add(stationCoord);
                	 }
                	} catch(Exception ex){
                		System.out.println(i + ". DATA :: Data Adapter - Error Catched:: " + ex.getMessage());
                	}
                	 
                }
         		
                System.out.println("DATA :: Data :: " + stationNames.size());
                System.out.println("DATA :: LatLong :: " + stationCoords.size());
               
                // Nothing is drawn when no stop matched, which keeps the bounds step below from
                // running with no points.
                if(stationCoords.size() != 0 && stationNames.size() !=0){
                 	for(int i=0; i<stationCoords.size(); i++){
                 		 
                 		 //PLOT  Station Markers  
                 		MarkerOptions markerOptions = new MarkerOptions();
               		 	markerOptions.position(new LatLng( Double.parseDouble(stationCoords.get(i).get(0)),
               		 				Double.parseDouble(stationCoords.get(i).get(1))));
               		 	markerOptions.title(stationCoords.get(i).get(2));
               		 	markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)); 
               		 	googleMap.addMarker(markerOptions);
               		
                 		//PLOT ROUTE LINES
                 		if(i != 0){
               		 		// Each matched stop after the first is joined to the previous matched
               		 		// stop by an 8-pixel red segment, so an unmatched stop between them is
               		 		// bridged by one straight line.
               		 		googleMap.addPolyline(new PolylineOptions()
               		 		.add(new LatLng(Double.parseDouble(stationCoords.get(i-1).get(0)),
               		 				Double.parseDouble(stationCoords.get(i-1).get(1))), 
               		 				new LatLng( Double.parseDouble(stationCoords.get(i).get(0)),
               		 				Double.parseDouble(stationCoords.get(i).get(1)))).width(8.0F).color(Color.RED)); 
                 		}
                 		
                 	}
                	 
                	// The bounds take in every plotted stop, and the camera animates to fit them
                	// with 50 pixels of padding.
                	LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (ArrayList<String> list : stationCoords) {
                    	builder.include(new LatLng(Double.parseDouble(list.get(0)), Double.parseDouble(list.get(1))));
                    }
                    LatLngBounds bounds = builder.build();
                   
                	googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
         	
           }catch(Exception ex){
				}
  
          }
      }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
          	// On a request error, a dialog offers Cancel, which finishes the activity if the
          	// fragment still has one, and Retry, which runs loadRoute again, connectivity check
          	// included.
          	try{
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(
       					 getActivity());
                    builder.setTitle(getResources().getString(R.string.server_error))
                    .setMessage(getResources().getString(R.string.msg_server_error))
                    .setIcon(R.drawable.alert_logo)
                    .setNegativeButton("Cancel",
                    		new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int id) {
                    			if(getActivity() != null){
                    				getActivity().finish();
                    			}
                    		}
                    	})
                    	.setPositiveButton(("Retry"),
                    		new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int which) {
                    			loadRoute();
                    				}
                    			})
                    			.create().show();
          	
                    System.out.println("DATA :: :: catch2:::::::::::::" + error.getMessage());
				}catch(Exception ex){}
          }
      });
      // Nothing is fetched until the request is handed to AppController's shared queue.
      AppController.getInstance().addToRequestQueue(strReq, "cancelled_obj_req");

	}catch(Exception ex){}
	
	}

}
