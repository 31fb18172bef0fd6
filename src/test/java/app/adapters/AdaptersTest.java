/*
 * Builds each list adapter directly from in-memory string rows and checks the views it returns
 * under Robolectric. Station rows join two columns, train rows format number, name and arrival
 * time and colour weekday markers from flag columns, and the train filter narrows the count and
 * restores it on an empty query. Route rows are checked for a full station name resolved from a
 * bare code, and for distinct backgrounds on first, middle and last rows.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The three list adapters' rows, and the train filter. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Copies every array into its own mutable ArrayList, so each adapter gets a list of lists, one
     * inner list per row.
     */
    private static ArrayList<ArrayList<String>> rows(String[]... rows) {
        ArrayList<ArrayList<String>> list = new ArrayList<>();
        for (String[] row : rows) list.add(new ArrayList<>(Arrays.asList(row)));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through Robolectric's shadow, which drawable resource the background was created
     * from, so tests compare resource ids instead of drawable objects.
     */
    private static int background(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void stationRows() {
        // The asserted text for position 1 joins the second and third columns with " - "; the
        // first column does not appear in it.
        BaseAdapter stations = new StationListAdapter(app, rows(new String[]{"1", "NEW DELHI", "NDLS"}, new String[]{"2", "HOWRAH JN", "HWH"}));
        assertEquals(2, stations.getCount());
        assertEquals("HOWRAH JN - HWH", text(stations.getView(1, null, null), R.id.listitem_stationname));
    }

    @Test
    public void trainRowsAndFilter() {
        // Each train row has ten columns ending in seven "1"/"0" flags; the second list holds one
        // station-and-time row per train, matched by position.
        TrainListAdapter trains = new TrainListAdapter(app,
                rows(new String[]{"0", "12302", "HOWRAH RAJDHANI EXPRESS", "1", "1", "1", "1", "1", "1", "1"},
                        new String[]{"1", "22436", "VANDE BHARAT EXPRESS", "1", "0", "1", "1", "0", "1", "1"},
                        new String[]{"2", "12004", "LUCKNOW SWARNA SHATABDI EXPRESS", "1", "1", "1", "1", "1", "1", "1"}),
                rows(new String[]{"NDLS", "16:50"}, new String[]{"NDLS", "06:00"}, new String[]{"NDLS", "06:10"}));
        View vande = trains.getView(1, null, null);
        assertEquals("Train Number 22436", text(vande, R.id.listitem_trainnumber));
        assertEquals("VANDE BHARAT EXPRESS", text(vande, R.id.listitem_trainname));
        assertEquals("Arrival Time: 06:00", text(vande, R.id.listitem_arrivaltime));
        // Column 4 of this row is "0" and Monday's marker is red; column 5 is "1" and Tuesday's
        // marker is green.
        assertEquals(R.drawable.oval_red, background(vande, R.id.trainslist_monday));
        assertEquals(R.drawable.oval_green, background(vande, R.id.trainslist_tuesday));

        // Matching ignores case: lower-case "express" still matches all three names.
        trains.filter("express");
        assertEquals(3, trains.getCount());
        trains.filter("Rajdhani");
        assertEquals(1, trains.getCount());
        // The arrival time stays paired with its train after filtering, so the Rajdhani row at
        // position 0 shows 16:50, not the first row's time.
        assertEquals("Arrival Time: 16:50", text(trains.getView(0, null, null), R.id.listitem_arrivaltime));
        // A digit fragment matches inside the train number, leaving 12004 at position 0.
        trains.filter("2004");
        assertEquals("Train Number 12004", text(trains.getView(0, null, null), R.id.listitem_trainnumber));
        trains.filter("");
        assertEquals(3, trains.getCount());
    }

    @Test
    public void routeRowsNameStationsFromDatabase() {
        // The route rows carry only station codes, so the full name expected for CNB has to come
        // from the app's station database. Rows whose code matches the given source and
        // destination get green and red, and the rest white.
        BaseAdapter route = new TrainRouteAdapter(app,
                rows(new String[]{"NDLS", "Source", "1"}, new String[]{"CNB", "21:35", "1"}, new String[]{"HWH", "09:55", "2"}),
                "NDLS", "HWH");
        View origin = route.getView(0, null, null), middle = route.getView(1, null, null), end = route.getView(2, null, null);
        // The serial number shown is the one-based position, not a column of the row.
        assertEquals("2", text(middle, R.id.trainroute_sno));
        assertEquals("KANPUR CENTRAL (CNB)", text(middle, R.id.trainroute_stationname));
        assertEquals("21:35", text(middle, R.id.trainroute_arrival));
        assertEquals("2", text(end, R.id.trainroute_days));
        assertEquals(R.drawable.bg_green, background(origin, R.id.trainroute_stationname));
        assertEquals(R.drawable.bg_white, background(middle, R.id.trainroute_arrival));
        assertEquals(R.drawable.bg_red, background(end, R.id.trainroute_days));
    }
}
