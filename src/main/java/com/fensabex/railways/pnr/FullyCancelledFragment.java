/*
 * Fetches the day's list of fully cancelled trains from a railway enquiry web page and shows it as
 * a list. onCreateView records today's date and calls checkNetworkAndFetch, which either starts
 * fetchCancelledTrains or asks the user to connect and try again. fetchCancelledTrains posts a
 * form with that date, parses the reply's HTML table with Jsoup into one map per train in the
 * shared trains list, and gives that list to the inner CancelledTrainsAdapter. A parse failure and
 * a network error each show a dialog: Retry goes back through checkNetworkAndFetch, and Cancel
 * finishes the hosting activity. Tapping a row's route area saves that train in preferences and
 * opens RouteResult.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"unchecked","rawtypes"})
public class FullyCancelledFragment extends Fragment
{

	ListView listView;
	// Rows of the cancelled-train table, one map per train with the keys trainno, source, dest and
	// starttime; the response handler fills it and the adapter reads it.
	List<HashMap<String, String>> trains;
	AVLoadingIndicatorView loader;
	TextView titleView;
	// today is the date posted to the server; title, trainNo, source and dest are working fields
	// that the parser overwrites row by row.
	String today,trainNo,dest,source,title,startTime;
	// Counts failed network responses; only the error handler raises it.
	int retryCount=0;
	SharedPreferences prefs;
	private LinearLayout routeLayout;

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.list_without_toolbar, container, false);
		
		// Two-digit day, short month name and four-digit year, the text sent in both date fields
		// of getParams; Locale.ENGLISH keeps the month name in English whatever the device
		// language.
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		
		Date date=new Date();
		
		today = sdf.format(date).toString();

		loader = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
		titleView = (TextView) rootView.findViewById(R.id.title);
		listView = (ListView) rootView.findViewById(R.id.list);
		
		// Same preference file that the error handler and the adapter's route click write to.
		prefs=getActivity()
				.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

		// The list must exist before the fetch starts, because the response handler clears and
		// fills it.
		trains = new ArrayList<HashMap<String, String>>();
		checkNetworkAndFetch();
		return rootView;
	}
	
	public void fetchCancelledTrains()
	{
		
		// Shown for the whole request; the success path and both failure paths hide it again.
		loader.setVisibility(View.VISIBLE);
		
		String url = "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC";
		
		// method 1 is POST
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response)
			{
					try 
					{
						// Rows left by an earlier, failed parse are dropped before a Retry's rows.
						trains.clear();
						
						// the first row holds the title, the second the column headers
						int count = 0;
						
						// get(0) takes the first table carrying all three classes; a page without
						// one throws here, and the catch below shows the Server Error dialog.
						for (Element row : Jsoup.parse(response)
								.select("table.table-bordered.table-condensed.table-striped").get(0).select("tr"))
						{
							if(count == 0)
							{
								title = row.text();
								count++;
								continue;
							}
							if (count == 1)
							{
								count++;
								continue;
							}
							
							HashMap<String, String> map = new HashMap<String, String>();
							
							int tdrows = 0;
							// startTime is reset for each row, so a row with no third cell stores
							// null; trainNo, source and dest are fields and keep the previous
							// row's values until a first cell overwrites them.
							startTime = null;
							
							for (Element cell : row.select("td"))
							{
								if(tdrows == 0)
								{
									// Joins the span text and the first link text, e.g. span
									// "12345" and link "SAMPLE EXP" give "12345 (SAMPLE EXP)"; the
									// route click handler later splits this back at the first
									// space.
									trainNo = cell.select("span").get(0).text()+" ("+ cell.select("a").get(0).text() + ")";
									// The third font element holds "source-destination": "AAA-BBB"
									// gives source "AAA" and dest "BBB"; text without a "-" throws
									// on splits[1], which ends the parse in the catch.
									String source_dest = cell.select("font").get(2).text();
									String splits[] = source_dest.split("-");
									source = splits[0];
									dest = splits[1];
									tdrows = tdrows+1;
									continue;
								}
								else if(tdrows==2)
								{
									// Only the cell at index 2 is read; the other cells just
									// advance the counter.
									startTime = cell.text();
									tdrows = tdrows+1;
								}
								else
									tdrows = tdrows+1;
							}
							map.put("trainno", trainNo);
							map.put("source", source);
							map.put("dest", dest);
							map.put("starttime", startTime);
							trains.add(map);
						}

						titleView.setText(title);
						// Each successful response builds a new adapter over the same trains list,
						// and the application context is used to inflate its rows.
						final BaseAdapter ad = new CancelledTrainsAdapter(getActivity().getApplicationContext(), trains);
						listView.setAdapter(ad);
						ad.notifyDataSetChanged();
						loader.setVisibility(View.GONE);
					}
					catch (Exception e) 
					{
						System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::"+e.getMessage());
						
						// Any exception from building or showing the dialog is swallowed, and the
						// loader then stays visible because it is hidden only after show().
						try
						{
							AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
							b.setTitle("Server Error Catched")
									.setMessage("Server is not responding. Please try again later.")
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cancel closes the whole hosting activity, not just
											// the dialog.
											getActivity().finish();
										}
									})
									.setPositiveButton("Retry",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Retry checks connectivity again before posting a
													// new request.
													checkNetworkAndFetch();
												}
											}).create().show();
							
							loader.setVisibility(View.GONE);
						}
						catch (Exception ee) {
						}
						
					}
					
				}
		}, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				
				try
				{
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					
					b.setTitle("Server Error Response")
							.setMessage("Server is not responding. Please try again later.")
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getActivity().finish();
										}
									})
							.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											checkNetworkAndFetch();
										}
									}).create().show();
					
					loader.setVisibility(View.GONE);
					retryCount = retryCount + 1;
					// The stored url1 defaults to the "enquiry" address, while the request above
					// always posts to its own fixed address.
					String url1= prefs.getString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC");
					// If the stored value is the "q" address it is written back unchanged; any
					// other value, the default included, becomes the "enquiry" address; commit()
					// writes synchronously.
					if(url1.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC"))
					{
						prefs.edit().putString("url1", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC").commit();
					}
					else
					{
						prefs.edit().putString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC").commit();
					}
				} 
				catch
				(Exception ee) 
				{
					
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() 
			{
				// Form fields sent with the POST; the formatted date goes into both date fields.
				Map<String, String> params = new HashMap<String, String>();
				params.put("cancelType", "EC");
				params.put("excpDate", today);
				params.put("excpDateType", today);
				params.put("excpType", "EC");
				return params;
			}
		};
		// Queued through AppController under the tag "cancelled_obj_req"; one of the two listeners
		// above handles the outcome.
		AppController.getInstance().addToRequestQueue(postRequest,"cancelled_obj_req");
	}
	// Returns true when either the Wi-Fi or the mobile network reports connected; any other
	// transport, a null context or a missing service gives false. It uses the per-type NetworkInfo
	// calls, which are deprecated, hence the suppression.
	@SuppressWarnings("deprecation")
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;

		NetworkInfo wifiNetwork = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean available = false;
		if (wifiNetwork != null) {
			available |= wifiNetwork.isConnected();
		}
		if (mobileNetwork != null) {
			available |= mobileNetwork.isConnected();
		}
		return available;
	}
	
	// Entry point for every fetch: onCreateView and each Retry come through here. When offline,
	// back and outside taps cannot dismiss the dialog; Yes runs this check again, so the dialog
	// returns until a network is up, and No finishes the activity.
	@SuppressLint("NewApi")
	public void checkNetworkAndFetch(){
		if (isNetworkAvailable(getActivity())) 
		{
			fetchCancelledTrains();
		}
		else
		{
						
			AlertDialog.Builder alert_box=new AlertDialog.Builder(getActivity());
			
			alert_box.setMessage("Unable to reach network\n\nplease connect your device to internet?")  
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					checkNetworkAndFetch();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					getActivity().finish();
				}
			});
							
			AlertDialog alert = alert_box.create();
			alert.show();
		}
	}
	// Row adapter over the list it is given, so it shows whatever the fragment's trains list
	// holds.
	public class CancelledTrainsAdapter extends BaseAdapter
	{	
		LayoutInflater inflater;
		List<HashMap<String, String>> trains;
		Context context;
		SharedPreferences prefs;
		public CancelledTrainsAdapter(Context context,List<HashMap<String, String>> trains)
		{
			try
			{
				this.trains=trains;
				this.context=context;
				// Inflater and preferences come from the passed context; an exception is only
				// printed and leaves the fields null.
				this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = context.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		@Override
		public int getCount() 
		{
			
				return trains.size();
			
		}
		@Override
		public Object getItem(int position) 
		{
		    // Returns the position rather than the row map; the code reads rows from trains
		    // directly.
		    return position;
		}
		@Override
		public long getItemId(int position) 
		{
		    return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
		    	// A recycled row is reused as it is; only a null convertView inflates a new
		    	// cancelled_row.
		    	if(convertView==null)
		    	{
		    		try
		    		{
		    			convertView = inflater.inflate(R.layout.cancelled_row, null);
		    		}
		    		catch (Exception e) 
		    		{
		    			e.printStackTrace();
		    		}
		    	}
		    final TextView train = (TextView)convertView.findViewById(R.id.trainNumber);
		    final TextView source = (TextView)convertView.findViewById(R.id.Source);
		    final TextView dest = (TextView)convertView.findViewById(R.id.Destination);
		    final TextView startTime = (TextView)convertView.findViewById(R.id.starttime);
		    // routeLayout is the fragment's field and each row bound overwrites it; the listener
		    // captures position instead, so each row opens its own train.
		    routeLayout=(LinearLayout) convertView.findViewById(R.id.route);
		    routeLayout.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					Intent intent=new Intent(getActivity(),RouteResult.class);

					// Text before the first space is the number: "12345 (SAMPLE EXP)" gives
					// "12345".
					String Trainno=trains.get(position).get("trainno")
							.substring(0,trains.get(position).get("trainno")
									.indexOf(" "))
									.trim();
					// Text after the first space with the brackets removed is the name, "SAMPLE
					// EXP"; it is stored as "SAMPLE EXP - 12345" under traincode before
					// RouteResult starts.
					String TrainName=trains.get(position).get("trainno")
							.substring(trains.get(position).get("trainno")
							.indexOf(" ")+1,trains.get(position).get("trainno").length())
							.replace("(", "")
							.replace(")", "");
					
					prefs.edit().putString("traincode",TrainName+" - "+Trainno).commit();
					System.out.println("tranin;;;;;;;;;;;;;;"+TrainName+" - "+Trainno);
					startActivity(intent);
				}
			});
		    	train.setText( trains.get(position).get("trainno"));
		    	source.setText( trains.get(position).get("source"));
		    	dest.setText( trains.get(position).get("dest"));
		    	startTime.setText( trains.get(position).get("starttime"));
		return convertView;
		}

	}
}
