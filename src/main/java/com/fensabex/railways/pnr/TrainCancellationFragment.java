/*
 * Fetches today's cancelled trains by POSTing a date-stamped form to a railway enquiry page, then
 * scrapes the first matching HTML table with Jsoup into a list of string maps shown through the
 * inner adapter. onCreateView formats the date and calls checkNetworkAndLoad, which either starts
 * loadCancelledTrains or asks the user to connect. Both failure dialogs send Retry back through
 * checkNetworkAndLoad and finish the host activity on Cancel. The response callback fills the
 * shared trains list and title, the adapter reads that list, and getParams reads the date field.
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

import androidx.annotation.Nullable;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is Train cacellation fragment it loads trains that are cancelled today
 * from a webservice and parses data to display
 */
public class TrainCancellationFragment extends Fragment {

	ListView listView;
	AVLoadingIndicatorView progressBar;
	/**
	 * One map per train, keyed trainno, source, dest, starttime, from and to; the adapter is
	 * handed this same list object, so clearing it here also empties the adapter's rows.
	 */
	List<HashMap<String, String>> trains;
	TextView titleView;
	String title;
	String fromStation;
	String toStation;
	SharedPreferences preferences;
	int retryCount = 0;
	/**
	 * Scratch values for the table row being parsed, copied into that row's map; as fields they
	 * keep their values from one row to the next.
	 */
	String startTime;
	String trainNumber;
	String source;
	String destination;
	/**
	 * Today's date in dd-MMM-yyyy form, set once in onCreateView and sent as both date parameters
	 * of the request.
	 */
	String date;

	/**
	 * These lifecycle overrides only forward to Fragment and add no behaviour of their own.
	 */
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

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup rootView = ((ViewGroup) layoutInflater.inflate(R.layout.list_without_toolbar, viewGroup, false));

		// The month abbreviation is the English one the server reads, whatever the device's
		// language.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		Date date2 = new Date();
		date = sdf.format(date2);
		System.out.println("Date: " + date);
		progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
		titleView = (TextView) rootView.findViewById(R.id.title);
		listView = (ListView) rootView.findViewById(R.id.list);

		// Same preferences file the adapter opens, where a tapped row's train code is stored.
		preferences = getActivity().getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
		trains = new ArrayList<HashMap<String, String>>();

		// Runs after the views are looked up, because the request callbacks write to progressBar,
		// titleView and listView.
		checkNetworkAndLoad();
		return rootView;
	}

	/**
	 * This method loads cancelled train page from webservice This html data is
	 * parsed and displayed
	 */
	public void  loadCancelledTrains() {
		progressBar.setVisibility(View.VISIBLE);
		String url = "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show";
		// Volley runs the request off the main thread and delivers both listeners on the main
		// thread, so they may touch views directly.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {

					// Parse HTML page to views
					int i = 0;
					// Rows left by an earlier, failed parse are dropped before a Retry's rows.
					trains.clear();
					// get(0) throws when the page has no such table; the catch below turns that
					// into the Server Error dialog.
					Iterator<Element> tableRows = Jsoup.parse(response.toString())
							.select("table.table-bordered.table-condensed.table-striped").get(0).select("tr").iterator();

					while (tableRows.hasNext()) {
						Element tableRow = tableRows.next();
						Iterator<Element> tds = tableRow.select("td").iterator();
						// Row 0 carries the page title, rows 1 and 2 are skipped as headings, and
						// every row from index 3 becomes one train.
						if (i == 0) {
							title = tableRow.text();
						} else if (i > 2) {
							int j = 0;
							startTime = fromStation = toStation = null;
							HashMap<String, String> train1 = new HashMap<String, String>();
							while (tds.hasNext()) {
								Element tableData = tds.next();
								// Cell 0 holds a number span, a name link and a "from-to" font
								// text; for span 12345, link EXPRESS and font AAA-BBB this gives
								// "12345 (EXPRESS)", source AAA and destination BBB. Text without
								// a hyphen makes array[1] throw, which ends the whole parse in the
								// catch.
								if (j == 0) {
									trainNumber = tableData.select("span").get(0).text();
									trainNumber = trainNumber + " (" + tableData.select("a").get(0).text() + ")";
									String strstart_stop = tableData.select("font").get(0).text();
									String[] array = strstart_stop.split("-");
									source = array[0];
									destination = array[1];
								} else if (j == 2) {
									startTime = tableData.text();
								} else if (j == 3) {
									fromStation = tableData.select("span").get(0).text();
									toStation = tableData.select("span").get(1).text();
								}
								j++;
							}
							// The later cells' fields are cleared for each row, so a row missing a
							// cell leaves it empty instead of repeating the last train's value.
							train1.put("trainno", trainNumber);
							train1.put("source", source);
							train1.put("dest", destination);
							train1.put("starttime", startTime);
							train1.put("from", fromStation);
							train1.put("to", toStation);
							trains.add(train1);
						}
						i++;
					}

					titleView.setText(title);
					// A new adapter is built on every successful load, so a Retry replaces the
					// list's contents rather than appending to them.
					CancelledTrainAdapter adapter = new CancelledTrainAdapter(getActivity().getApplicationContext(),
							trains);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					// END PARSING
					progressBar.setVisibility(View.GONE);

				} catch (Exception e) {
					// The inner try stops any exception thrown while building or showing the
					// dialog from escaping the response callback.
					try {

						new AlertDialog.Builder(getActivity()).setTitle("Server Error")
								.setMessage("Server is not responding. Please try again later.")
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Cancel closes the whole host activity, not just this
										// dialog.
										getActivity().finish();
									}

								}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Retry checks the network again before resending, so
										// going offline in between gives the connect prompt
										// instead.
										checkNetworkAndLoad();
									}

								}).create().show();
						progressBar.setVisibility(View.GONE);
					} catch (Exception e3) {

					}
				}
			}

		},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// A transport failure gets the same dialog and choices as a page that
							// could not be parsed.
							progressBar.setVisibility(View.GONE);
							new AlertDialog.Builder(getActivity()).setTitle("Server Error")
									.setMessage("Server is not responding. Please try again later.")
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											getActivity().finish();
										}

									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											checkNetworkAndLoad();
										}

									}).create().show();
							retryCount++;

							String url = preferences.getString("url2",
									"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show");
							if (url.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show")) {
								preferences.edit().putString("url2",
										"http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show").commit();

							} else {
								preferences.edit().putString("url2",
										"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show")
										.commit();

							}

						} catch (Exception e) {
						}
					}

				}) {

		    // Form fields for the POST; the same date string is sent as both excpDate and
		    // excpDateType.
		    protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cancelType", "EPC");
				params.put("excpDate", date);
				params.put("excpDateType", date);
				params.put("excpType", "EPC");
				return params;
			}

		};
		// Handed to the app-wide controller's queue under the tag cancelled_obj_req.
		AppController.getInstance().addToRequestQueue(postRequest, "cancelled_obj_req");
	}

	/**
	 * Binds each train map to a traincancelled_row_partially row and opens the route screen when a
	 * row's route area is tapped.
	 */
	public class CancelledTrainAdapter extends BaseAdapter {

		Context context;
		List<HashMap<String, String>> rows;
		LayoutInflater inflater;
		SharedPreferences prefs;
		public CancelledTrainAdapter(Context context, List<HashMap<String, String>> data1) {
			try {
				rows = data1;
				this.context = context;
				inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				prefs = context.getSharedPreferences("com.dorlabex.livetrainstatus.app", context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map; code needing a row's data reads rows
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; only when none is supplied is a row inflated, with
			// a null parent so the row's own root layout parameters are not applied.
			if (convertView == null) {
				try {
					convertView = inflater.inflate(R.layout.traincancelled_row_partially, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			TextView tvNumber = (TextView) convertView.findViewById(R.id.trainNumber);
			TextView tvSource = (TextView) convertView.findViewById(R.id.Source);
			TextView tvDest = (TextView) convertView.findViewById(R.id.Destination);
			TextView tvStart = (TextView) convertView.findViewById(R.id.starttime);
			TextView tvFrom = (TextView) convertView.findViewById(R.id.from);
			TextView tvTo = (TextView) convertView.findViewById(R.id.to);

			tvNumber.setText(rows.get(position).get("trainno"));
			tvSource.setText(rows.get(position).get("source"));
			tvDest.setText(rows.get(position).get("dest"));
			tvStart.setText(rows.get(position).get("starttime"));
			// A closing bracket is appended to both station names; a null value here would throw
			// from concat.
			tvFrom.setText(rows.get(position).get("from").concat("]"));
			tvTo.setText(rows.get(position).get("to").concat("]"));
			LinearLayout route = (LinearLayout) convertView.findViewById(R.id.route);
			// A fresh listener is set on every bind, replacing the one left on a recycled view, so
			// the captured position always matches the row shown.
			route.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					Intent train_route_intent = new Intent(getActivity(), RouteResult.class);
					// Splits trainno at its first space: "12345 (EXPRESS)" gives number 12345 and,
					// with brackets removed, name EXPRESS, stored as "EXPRESS - 12345" under
					// traincode before RouteResult starts.
					String number = rows.get(position).get("trainno").substring(0,
							rows.get(position).get("trainno").indexOf(" ")).trim();
					String name = rows.get(position).get("trainno")
							.substring(rows.get(position).get("trainno").indexOf(" ") + 1,
									rows.get(position).get("trainno").length())
							.replace("(", "").replace(")", "");

					prefs.edit().putString("traincode", name + " - " + number).commit();
					System.out.println("tranin;;;;;;;;;;;;;;" + name + " - " + number);

					startActivity(train_route_intent);
				}
			});
			return convertView;

		}

	}
	/**
	 * The offline dialog cannot be dismissed without a choice; Yes calls this method again, so the
	 * prompt keeps reappearing until a connection is found or the user picks No.
	 */
	@SuppressLint("NewApi")
	public void checkNetworkAndLoad() {

		if (isNetworkAvailable(getActivity())) {
			loadCancelledTrains();
		} else {

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
			builder.setMessage("Unable to reach network\n\n" + "please connect your device to internet?")
					.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							checkNetworkAndLoad();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							getActivity().finish();
						}
					});
			final android.app.AlertDialog alert = builder.create();
			alert.show();

		}

	}

	/**
	 * Returns false for a null context or missing connectivity service, and true only when the
	 * mobile or Wi-Fi network reports connected.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		// TYPE_MOBILE and TYPE_WIFI are the legacy ConnectivityManager type constants for mobile and
		// Wi-Fi; other network types are never checked.
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobile = false;
		boolean isWifi = false;
		if (mobile != null) {
			isMobile = mobile.isConnected();
		}
		if (wifi != null) {
			isWifi = wifi.isConnected();
		}
		if (isMobile || isWifi) {
			return true;
		} else {
			return false;
		}
	}

}
