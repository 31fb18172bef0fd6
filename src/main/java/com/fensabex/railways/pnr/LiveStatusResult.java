/*
 * Shows the running status of one train as a list of stations for a chosen day. The train number
 * is taken from the "src" intent extra. A radio group sets selectedDay and calls loadStatus, which
 * checks connectivity and then starts a FetchStatusTask. The task's background step downloads and
 * parses an HTML status page into the activity fields document, statusTable, trainName and
 * statusMessage and into its own stationRows. Its UI step then fills the list, dismisses the
 * shared progressDialog and shows either the status message once or a server error with retry.
 * When the task's useHtmlSource flag is false, a Volley JSON request fills the same row keys
 * instead.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LiveStatusResult extends BaseActivity {
	/**
	 * Parsed page from the latest fetch; each background run resets it to null before trying
	 * again.
	 */
	Document document;
	/**
	 * First table matching the status selector, or null; onPostExecute treats null as a failed
	 * load.
	 */
	Element statusTable;
	/**
	 * Holds the dialog of the most recent run, since each onPreExecute creates a new one; later
	 * steps and onDestroy act on whichever dialog is stored here at that moment.
	 */
	ProgressDialog progressDialog;
	/**
	 * Part of the "src" extra after its last dash, e.g. "Some Express-12345" gives "12345"; with
	 * no dash, lastIndexOf is -1, so the substring starts at 0 and the whole value is kept.
	 */
	String trainNumber;
	
	/**
	 * Page title cut just after its first ')'; with no ')', indexOf gives -1 and substring(0, 0)
	 * leaves an empty string.
	 */
	String trainName;
	
	/**
	 * Text for the status dialog, read from the page or built from the JSON fields; a failed parse
	 * leaves the previous run's text.
	 */
	String statusMessage;
	
	/**
	 * Set false after the first status dialog, so later day changes refresh the list without
	 * showing it again.
	 */
	boolean showStatusDialog=true;
	
	/**
	 * One of "today", "yesterday" or "tomorrow"; it forms the end of the page address and picks
	 * the JSON element.
	 */
	String selectedDay;
	
	private RadioGroup dayRadioGroup;
	
	/**
	 * Returns true only when the mobile or Wi-Fi network reports connected; a null context, a
	 * missing service, or a connection of any other type gives false.
	 */
	public static final boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null )
        {
            return false;
        }

        /**
         * Get mobile and wifi network info
         */

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobileAvailable = false;
        boolean wifiAvailable = false;

        // getNetworkInfo returns null for a type the device lacks, so each result is checked
        // before use.
        if ( mobileNetwork != null )
        {
            mobileAvailable = mobileNetwork.isConnected();
        }
        if ( wifiNetwork != null )
        {
            wifiAvailable = wifiNetwork.isConnected();
        }

        return mobileAvailable || wifiAvailable;
    }
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        setContentView(R.layout.livestatusresult);
         
        // A status bar colour takes effect only with the system-bar background flag set and
        // translucent status cleared, so both flag calls come before setStatusBarColor.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			// ONLY FOR LOLLIPOP AND HIGHER APIs
			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        
	        ActionBar actionbar = getSupportActionBar();
	        actionbar.setDisplayHomeAsUpEnabled(true);
	        actionbar.setTitle(getResources().getString(R.string.live_status1_result));
        
        // Requires the "src" extra: getStringExtra returns null when it is absent, and the
        // substring call on the next line would then throw.
        trainNumber = getIntent().getStringExtra("src");
        trainNumber = trainNumber.substring(trainNumber.lastIndexOf("-")+1,trainNumber.length());
        
        getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
        
        dayRadioGroup = (RadioGroup) findViewById( R.id.radioGroup1 );

        // Each selection stores the day and starts a fresh load, so the list is rebuilt from the
        // new task's own rows.
        dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch( checkedId )
				{
					case R.id.radioToday                      :  selectedDay="today"; 
														  loadStatus(); 						    
															   break;
					case R.id.radioYesterday      :  selectedDay="yesterday"; 	
														 loadStatus(); 	
															   break;	
					case R.id.radioTomorrow                   :  selectedDay="tomorrow"; 		
														 loadStatus(); 	
															   break;
					
				}				
			}
        });
        
        // The first load sets the day directly and does not change the radio selection, so the
        // listener is not involved here.
        selectedDay="today";
        loadStatus();    
            
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancels a dialog still showing when the activity is destroyed, so it does not outlive
    	// its window.
    	if(progressDialog!=null && progressDialog.isShowing())
    		progressDialog.cancel();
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
    /**
     * Without a connection it shows a dialog that cannot be cancelled: "Yes" calls loadStatus
     * again, which re-checks and can show the same prompt, and "No" finishes the activity. With a
     * connection it starts a new FetchStatusTask.
     */
    @SuppressLint("NewApi")
	public void loadStatus(){
    	if( !isNetworkAvailable(this) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.msg_connect_internet))
			       .setCancelable(false)
			       .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	   loadStatus();
			           }
			       })
			       .setNegativeButton("No",new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                LiveStatusResult.this.finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();		
		}
		else
		{
			// From Honeycomb on, plain execute runs tasks one after another, so the thread-pool
			// executor lets this fetch start at once; quick day changes can therefore have several
			// fetches in flight, each writing the activity's shared fields. The empty string
			// argument is not read.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            new FetchStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        else
	        	new FetchStatusTask().execute();
		}
    }
    
    /**
     * Fetches one day's status in three steps: onPreExecute shows the progress dialog on the UI
     * thread, doInBackground does network and parsing off it, and onPostExecute updates the views.
     * stationRows belongs to this task instance.
     */
    public class FetchStatusTask extends AsyncTask<String,Integer,String>{
    	List<HashMap<String,String>> stationRows = new ArrayList<HashMap<String,String>>();
    	
    	/**
    	 * Chooses the HTML page source; when false, doInBackground does nothing, and onPostExecute
    	 * sends the JSON request instead.
    	 */
    	boolean useHtmlSource=true;
    	
		/**
		 * The result argument is the null from doInBackground, so the outcome is read from
		 * statusTable and stationRows.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
	    	
				if(useHtmlSource)
	    		{
	    			// statusTable stays null when every fetch attempt failed or the table selector
	    			// matched nothing.
	    			if(statusTable==null)
	    			{
	    				// Dismisses the dialog currently stored in the activity field, which a
	    				// newer run may already have replaced.
	    				if(progressDialog.isShowing())
	    					progressDialog.dismiss();
	    				
	    				// Retry restarts the whole load, including the connectivity check; Cancel
	    				// closes the activity.
	    				AlertDialog.Builder builder = new AlertDialog.Builder(LiveStatusResult.this);
	    				builder.setTitle(getResources().getString(R.string.server_error))
	    				.setMessage(getResources().getString(R.string.msg_server_error))
	    				.setIcon(R.drawable.alert_logo)
	    			    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) 
					           {
					                LiveStatusResult.this.finish();
					           }
					       })
	    				.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
		    			           public void onClick(DialogInterface dialog, int id) 
		    			           {
		    			                loadStatus();
		    			           }
		    			 })
	    			    .create()
	    			    .show();	    
	    			
						return;
	    			}
	    			
					// A new adapter is set on every load, so the list shows exactly this task's
					// rows; a table with no body rows gives an empty list.
					ListView listView = (ListView)findViewById(R.id.livestatus_lv);
		    		
			        BaseAdapter adapter = new StationListAdapter(LiveStatusResult.this, stationRows);
			        
			        //Assign adapter to ListView
			        listView.setAdapter(adapter);	           
			         
			        //Notify to the adapter that data has been changed.
			        //This will cause the list to refresh
			        adapter.notifyDataSetChanged();
			        
			        if(progressDialog.isShowing())
	    				progressDialog.dismiss();
			        
			        if(showStatusDialog) {
			        	AlertDialog alertDialog = new AlertDialog.Builder(LiveStatusResult.this).create();
						alertDialog.setTitle(getResources().getString(R.string.live_running_train_status));
						alertDialog.setMessage(statusMessage);
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						      dialog.dismiss();
						   }
						});						
						alertDialog.show();							
						showStatusDialog=false;
					}	    			
	    			
	    		}
				else
		    	{
		    		// The JSON path handles only today and yesterday, so tomorrow clears the list
		    		// and shows a fixed message without making a request.
		    		if(selectedDay.equalsIgnoreCase("tomorrow"))
		    		{
		    			if(progressDialog.isShowing())
		    				progressDialog.dismiss();
		    			ListView listView = (ListView)findViewById(R.id.livestatus_lv);
			    		
				        BaseAdapter adapter = new StationListAdapter(LiveStatusResult.this, new ArrayList<HashMap<String,String>>());
				        
				        //Assign adapter to ListView
				        listView.setAdapter(adapter);	           
		    			
		    			AlertDialog alertDialog = new AlertDialog.Builder(LiveStatusResult.this).create();
						alertDialog.setTitle(getResources().getString(R.string.live_running_train_status));
						alertDialog.setMessage(getResources().getString(R.string.msg_live_status));
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						      dialog.dismiss();
						   }
						});						
						alertDialog.show();
		    		}
		    		else
		    		{	    
		    			//Request a string response 
		            	StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://api.indianrails.in/newlivestatus?trainNum="+trainNumber.trim(),
		            			new Response.Listener<String>() {
		    					 
		    					    @Override
		    					    public void onResponse(String response) {
		    					        
		    					    	try
		    							{
		    					    		System.out.println("ABC:: :: response:::::::::::::"+response);
		    					    		
		    					    		// The response must parse as a JSON array; element 0
		    					    		// serves today and element 1 serves yesterday.
		    					    		JSONArray items = new JSONArray(response);
		    					    		
		    					    		JSONObject item = null;
		    					    		
		    					    		if( selectedDay.equalsIgnoreCase("today") )
		    					    		{
		    					    			item  = items.getJSONObject(0);		
		    					    		}
		    					    		else  if( selectedDay.equalsIgnoreCase("yesterday") )
		    					    			item  = items.getJSONObject(1);

		    					    		JSONArray stations = item.getJSONArray("stations");
		    					    		
		    					    		// The message is built only from curStn and
		    					    		// lastUpdated; getString throws if either key is
		    					    		// missing, which sends control to the error dialog
		    					    		// below.
		    					    		statusMessage = "Current station "+item.getString("curStn")+"\nLast Updated "+item.getString("lastUpdated");

		    					    		for( int i=0; i<stations.length(); i++ )
		    					    		{
		    					    			JSONObject station = stations.getJSONObject(i);
		    					    			
		    					    			HashMap<String,String> row = new HashMap<String,String>();
		    					    			
		    					    			// The keys match the HTML path's row keys, including
		    					    			// the "avg_spped" spelling, so both paths give the
		    					    			// adapter the same map shape; the JSON has no speed
		    					    			// or status, so those are set to "-".
		    					    			row.put("station", station.getString("stnCode") );
		    					    			row.put("platform", station.getString("pfNo") );
		    					    			row.put("sch_arr", station.getString("schArrTime") );
		    					    			row.put("sch_dep", station.getString("schDepTime") );
		    					    			row.put("act_arr", station.getString("actArr") );
		    					    			row.put("act_dep", station.getString("actDep") );
		    					    			row.put("avg_spped", "-" );
		    					    			row.put("train_status", "-" );
		    					    			
		    					    			stationRows.add(row);
		    					    		}
		    					    		
		    					    		ListView listView = (ListView)findViewById(R.id.livestatus_lv);
		    					    		
		    					    		BaseAdapter adapter = new StationListAdapter(LiveStatusResult.this, stationRows);
		    					    		
		    					    		//Assign adapter to ListView
		    					    		listView.setAdapter(adapter);	           
		    					    		
		    					    		//Notify to the adapter that data has been changed.
		    					    		//This will cause the list to refresh
		    					    		adapter.notifyDataSetChanged();
		    					    		
		    					    		if(progressDialog.isShowing())
		    					    			progressDialog.dismiss();
		    					    		
		    					    		if(showStatusDialog) {
		    					    			AlertDialog alertDialog = new AlertDialog.Builder(LiveStatusResult.this).create();
		    					    			alertDialog.setTitle(getResources().getString(R.string.live_running_train_status));
		    					    			alertDialog.setMessage(statusMessage);
		    					    			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
		    					    				public void onClick(DialogInterface dialog, int which) {
		    					    					dialog.dismiss();
		    					    				}
		    					    			});						
		    					    			alertDialog.show();															
		    					    			showStatusDialog=false;
		    					    		}
		    							}
		    					    	catch(Exception ex)
		    							{
		    					    		// Shows the exception's own message with Retry and
		    					    		// Cancel; the inner catch drops any failure raised
		    					    		// while showing it.
		    					    		try
											{
		    					    		progressDialog.dismiss();
		    					    		
		    		    					AlertDialog.Builder builder = new AlertDialog.Builder(LiveStatusResult.this);
		    		    					builder.setTitle(getResources().getString(R.string.server_error))
		    		  						.setMessage(ex.getMessage())
		    		  						.setIcon(R.drawable.alert_logo)
		    		  					    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    					           public void onClick(DialogInterface dialog, int id) 
		    					           {
		    					                LiveStatusResult.this.finish();
		    					           }
		    					       })
		    		  						.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
		    		    			           public void onClick(DialogInterface dialog, int id) 
		    		    			           {
		    		    			                loadStatus();
		    		    			           }
		    		    			 }).create().show();
		    					    		
											}
											catch( Exception e )
		    					    		{
		    					    			
		    					    		}
		    							}
		    					    }
		    					}, new Response.ErrorListener() {
		    					    @Override
		    					    public void onErrorResponse(VolleyError error) {
		    				    		// A network or HTTP failure shows the generic server-error
		    				    		// text rather than the error details, with the same Retry
		    				    		// and Cancel choices.
		    				    		try
										{
		    				    		progressDialog.dismiss();
		    				    		
		    			    					AlertDialog.Builder builder = new AlertDialog.Builder(LiveStatusResult.this);
		    			    					builder.setTitle(getResources().getString(R.string.server_error))
		    			  						.setMessage(getResources().getString(R.string.msg_server_error))
		    			  						.setIcon(R.drawable.alert_logo)
		    			  					    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						           public void onClick(DialogInterface dialog, int id) 
		    						           {
		    						                LiveStatusResult.this.finish();
		    						           }
		    						       })
		    			  						.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
		    			    			           public void onClick(DialogInterface dialog, int id) 
		    			    			           {
		    			    			                loadStatus();
		    			    			           }
		    			    			 }).create().show();
		    				    		}
		    				    		catch( Exception e )
		    				    		{
		    				    			
		    				    		}
		    					    }
		    					});
		            	
		            	    AppController.getInstance().addToRequestQueue(stringRequest,"livestatusresult_req");
		    		}    		
		    	}
				
			}
			catch(Exception ex)
			{
				// A failure anywhere in the UI step only hides the progress dialog and shows no
				// message.
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
    	}
    	
		/**
		 * Runs on the UI thread before doInBackground: it empties this task's rows and shows a
		 * progress dialog that cannot be cancelled. Only the load's own dismiss calls, or
		 * onDestroy, close it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			stationRows.removeAll(stationRows);
			
    		progressDialog = new ProgressDialog(LiveStatusResult.this);
    		progressDialog.setMessage(getResources().getString(R.string.please_wait));
    		progressDialog.setCancelable(false);
    		progressDialog.show();
		}
		/**
		 * Runs off the UI thread and touches only fields and stationRows, never views; it always
		 * returns null, and results pass back through those fields.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			if(useHtmlSource)
			{
				// Reset so that a failed run cannot reuse an earlier day's page or table.
				document=null;
				statusTable=null;
				String url="";
				
				// The address ends with the trimmed number and the day joined by a dash, e.g.
				// "12345-yesterday".
				url = "http://runningstatus.in/status/"+trainNumber.trim()+"-"+selectedDay;
    			
    			System.out.println("url:::::::::::::::::::::::::"+url);
				
    	    	boolean isConnected = false;
    	    	int cnt=0;
    	    	// Up to three attempts to fetch the page
    	    	while(isConnected==false && cnt<=2)
    	    	{
    	    		try
    	    		{
    	    			// Each attempt builds a new connection and sends browser-style headers.
    	    			Connection jsoupConnection = Jsoup.connect(url);
    	    	        jsoupConnection.header("Upgrade-Insecure-Requests", "1");
    	    	        jsoupConnection.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36");
    	    	        jsoupConnection.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
    	    	        jsoupConnection.header("Referer", "http://runningstatus.in/");
    	    	        jsoupConnection.header("Accept-Encoding", "gzip, deflate, sdch");
    	    	        jsoupConnection.header("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
    	    	        jsoupConnection.header("Cookie", "_ga=GA1.2.979562574.1482496765; _gat=1");
    	    	    	
    	    			// Each attempt waits up to 15000 ms, and there is no pause between
    	    			// attempts, so three failures can keep the progress dialog up for roughly
    	    			// 45 seconds.
    	    			jsoupConnection.timeout(15000);
    	    			document=jsoupConnection.get();  	    			
    	    			isConnected=true;
    	    		}
    	    		catch(Exception ex)
    	    		{
    	    			isConnected = false;
    	    			cnt++;
    	    		}
    	    	}			
    			
    			try
    			{
    				// statusTable is assigned first, so a later failure in this block still leaves
    				// the table for row parsing. If every attempt failed, document is null and
    				// this line throws, so the fields keep their reset or earlier values.
    				statusTable = document.select("table.table.table-striped.table-bordered").get(0);   				
    				
    				trainName = document.select("div.runningstatus-widget-title").select("h1").text();
    				
    				trainName = trainName.substring(0, trainName.indexOf(")")+1);
    				
    				// The second content block holds the message; the text up to and including its
    				// first '.' is dropped, e.g. "Status. Arrived at X" gives "Arrived at X". With
    				// no '.', indexOf is -1 and the whole text remains.
    				statusMessage = document.select("div.runningstatus-widget-content").get(1).text();
    				
    				statusMessage = statusMessage.substring(statusMessage.indexOf(".")+1, statusMessage.length()).trim();
    			}
    			catch( Exception ex)
    			{
    			}

    			
    			try
    			{
    		         if( statusTable!=null )
    		         {
    		         // "Station", "Platform", "Sch. Arrival", "Sch. Departure", "Act. Arrival", "Act. Departure", "Average Speed", "Train Status"
    		            
    		            for (Element row : statusTable.select("tbody tr"))
    		            {
    		                 int i=0;
    		                 // Each body row becomes a map preset to "-", so rows with fewer cells
    		                 // still carry all eight keys.
    		                 HashMap<String,String> colData = new HashMap<String,String>();
    		                 
    		                 colData.put( "station", "-" );
    		                 colData.put( "platform", "-" );
    		                 colData.put( "sch_arr", "-" );
    		                 colData.put( "sch_dep", "-" );
    		                 colData.put( "act_arr", "-" );
    		                 colData.put( "act_dep", "-" );
    		                 colData.put( "avg_spped", "-" );
    		                 colData.put( "train_status", "-" );
    		                 
    		                 for (Element col : row.select("td"))
    		                 {
    		                     // i is the cell's position in the row; cells after index 6 reach
    		                     // default and are ignored.
    		                     switch(i)
    		                     {
										case 0 : colData.put( "station", col.text().trim() );
												 break;
										case 1 : colData.put( "platform", col.text().trim() );
												 break;	
										case 2 : colData.put( "sch_arr", col.text().trim() );
												 break;
												 
										case 3 : colData.put( "sch_dep", col.text().trim() );
												 break;
										// Column 4 holds both times as "E.T.A.: x / E.T.D.: y",
										// for example "E.T.A.: 10:05 / E.T.D.: 10:10" gives
										// "10:05" and "10:10". Text with no "/", such as "Waiting
										// for Update" or an empty cell, gives "-" for both.
										case 4 : if(col.text().contains("/"))
													{
										    				 colData.put( "act_arr", col.text().substring(0, col.text().indexOf("/")).replace("E.T.A.:", "").trim() );
															 
															 colData.put( "act_dep", col.text().substring(col.text().indexOf("/")+1, col.text().length()).replace("E.T.D.:", "").trim() );
												 }				 
												 else
												 {
													 colData.put( "act_arr", "-" );
													 colData.put( "act_dep", "-" );
												 }
												 break;
										case 5 : colData.put( "avg_spped", col.text().trim() );
												 break;
										case 6 : colData.put( "train_status", col.text().trim() );
												 break;
										default : break;
											  
									}
    		                     i++;               
    		                 }
    		                 stationRows.add(colData);
    		            }
    		          }  		        
    			}
    			catch( Exception ex)
    			{
    				// A failure partway through keeps the rows already added, so the list can show
    				// a partial table.
    				System.out.println("DATA--:: ERROR CATCHED:"+ex.getMessage());	    			
    			}
			}
			
			return null;
		}
    	
    }
    
    
}
