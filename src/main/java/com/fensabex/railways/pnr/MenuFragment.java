/*
 * Main menu: a list of nineteen feature titles, each opening an app screen, except the last, which
 * opens the app's store listing. onActivityCreated fills a MenuAdapter with MenuItem titles taken
 * from string resources, and onListItemClick maps the tapped position to an activity class using
 * the same order. The two are linked by position alone, so adding, removing or moving a title
 * means moving its matching case as well.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dorlabex.livetrainstatus.app.R;

public class MenuFragment extends ListFragment {

	/**
	 * Set by the switch and started after it.
	 */
	Intent selectedIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// ListFragment finds its list by id, so this layout has to contain a ListView with the id
		// android.R.id.list.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list,
				null);

		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Cases follow the order in which onActivityCreated adds the titles: position 0 is the
		// timetable title and position 18 the rate title.
		switch (position) 
		{
		case 0:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					TimeTable_Activity.class);
			break;
		case 1:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					LiveStatus.class);
			break;
		case 2:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					PnrStatus.class);
			break;
		case 3:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					TrainFare.class);
			break;
		case 4:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					FindTrain.class);
			break;
		case 5:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					SeatAvailablity.class);
			break;
		case 6:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					RouteSchedule.class);
			break;
		case 7:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					StationStatus.class);
			break;
		case 8:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					PlatformEnquiry.class);
			break;
		case 9:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					CoachLocator.class);
			break;
		case 10:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					Traincancelled_pager.class);
			break;
		case 11:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					TrainRescheduled.class);
			break;
		case 12:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					TrainDiverted.class);
			break;
		case 13:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					SeatMap.class);
			break;
		case 14:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					RefundBookTicket.class);
			break;
		case 15:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					MealCharge.class);
			break;
		case 16:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					AlarmActivity.class);
			break;
		case 17:
			selectedIntent = new Intent(getActivity().getApplicationContext(),
					RailBudget.class);
			break;
		case 18:
			
			// Position 18 hands the store link to whatever app handles it instead of opening an
			// in-app screen, and returns before the shared startActivity below.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr"));

			startActivity(rateIntent);
			super.onListItemClick(l, v, position, id);

			return;
		default:
			// Positions outside 0 to 18 start nothing.
			super.onListItemClick(l, v, position, id);

			return;
		}

		// Reached only from cases 0 to 17, and each of those sets selectedIntent.
		startActivity(selectedIntent);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		// add() appends, so the order of the calls below fixes each title's position for
		// onListItemClick.
		MenuAdapter ma = new MenuAdapter(getActivity());

		ma.add(new MenuItem(getResources().getString(R.string.time_table1)));
		ma.add(new MenuItem(getResources().getString(R.string.live_status1)));
		ma.add(new MenuItem(getResources().getString(R.string.pnr_status1)));
		ma.add(new MenuItem(getResources().getString(R.string.fare_enquiry1)));
		ma.add(new MenuItem(getResources().getString(R.string.search_trains1)));
		ma.add(new MenuItem(getResources().getString(R.string.seat_availability1)));
		ma.add(new MenuItem(getResources().getString(R.string.route_schedule1)));
		ma.add(new MenuItem(getResources().getString(R.string.station_status1)));
		ma.add(new MenuItem(getResources().getString(R.string.platform_location1)));
		ma.add(new MenuItem(getResources().getString(R.string.coach_locator1)));
		ma.add(new MenuItem(getResources().getString(R.string.train_cancelled1)));
		ma.add(new MenuItem(getResources().getString(R.string.train_rescheduled1)));
		ma.add(new MenuItem(getResources().getString(R.string.train_diverted1)));
		ma.add(new MenuItem(getResources().getString(R.string.seat_map1)));
		ma.add(new MenuItem(getResources().getString(R.string.refund_rules1)));
		ma.add(new MenuItem(getResources().getString(R.string.meal_charges1)));
		ma.add(new MenuItem(getResources().getString(R.string.text_set_alarm)));
		ma.add(new MenuItem(getResources().getString(R.string.rail_budget1)));
		ma.add(new MenuItem(getResources().getString(R.string.rate_us1)));

		setListAdapter(ma);
	}

	public class MenuAdapter extends ArrayAdapter<MenuItem> {

		public MenuAdapter(Context context) {
			// Resource id 0 is passed because getView inflates R.layout.row itself and never uses
			// ArrayAdapter's default view.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is kept as it is; only the title text changes per position.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(getItem(position).title);
			return convertView;
		}
	}

	/**
	 * Holds one row's display text, read by MenuAdapter.getView.
	 */
	private class MenuItem {
		public String title;

		public MenuItem(String title) {
			this.title = title;
		}
	}

}
