/*
 * Tests the trains-between-stations search in two forms. In the first, FindTrain's form starts
 * Trainresult, whose list is filtered by text, sorted through a popup menu and bound row by row.
 * In the second, FindTrainresult also filters by class and travel date, taken from shared
 * preferences and intent extras. Rows come from calling the adapter's getView for each position,
 * not from what is on screen. The maps in trainList are edited in place to reach edge cases, and
 * parseTrains is called directly on hand-built JSON.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.FareEnquiryTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Trains between two stations: FindTrain -> Trainresult (TrainResultAdapter2), and FindTrainresult. */
@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenStationsTest {

    /**
     * Fills both station fields and clicks submit. It then builds Trainresult from the intent that
     * was started and waits until its list has an adapter, so callers can bind rows at once.
     */
    static Trainresult search(String src, String dst) {
        FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
        ((TextView) form.findViewById(R.id.src)).setText(src);
        ((TextView) form.findViewById(R.id.dst)).setText(dst);
        form.findViewById(R.id.submit).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        Trainresult result = Robolectric.buildActivity(Trainresult.class, open).setup().get();
        Wait.until(() -> ((ListView) result.findViewById(R.id.list)).getAdapter() != null);
        return result;
    }

    /** Binds every row in turn, as the list does, and returns the row views. */
    static View[] rows(android.app.Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        View[] rows = new View[adapter.getCount()];
        // A null convertView binds each row without a recycled view, so no row can inherit another
        // row's state.
        for (int i = 0; i < rows.length; i++) rows[i] = adapter.getView(i, null, list);
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void stationPairListsItsTrainsAndSortsBySpeed() {
        Trainresult result = search("NEW DELHI - NDLS", "KANPUR CENTRAL - CNB");
        View[] rows = rows(result);
        // Row 0 is the first train in the list's starting order, before any sort.
        assertEquals(4, rows.length);
        assertEquals("VANDE BHARAT EXPRESS - 22436", text(rows[0], R.id.trainname));
        assertEquals("NDLS", text(rows[0], R.id.dep_code));
        assertEquals("CNB", text(rows[0], R.id.arr_code));
        assertEquals("06:00", text(rows[0], R.id.dep));
        // Row 2 shows its 3A fare block and hides the cc one, so fare blocks follow each train's
        // own classes.
        assertEquals(View.VISIBLE, rows[2].findViewById(R.id.fare_3A_ll).getVisibility());
        assertEquals(View.GONE, rows[2].findViewById(R.id.fare_cc_ll).getVisibility());

        // Sort by average speed from the popup menu: 73 < 92 < 98 < 106 km/h.
        sortBy(result, 2);
        rows = rows(result);
        assertEquals("SHIV GANGA EXPRESS - 12560", text(rows[0], R.id.trainname));
        assertEquals("VANDE BHARAT EXPRESS - 22436", text(rows[3], R.id.trainname));

        ((TextView) result.findViewById(R.id.search_et)).setText("Rajdhani");
        // The filter matches regardless of case, since the train names are upper case, and keeps a
        // single row.
        assertEquals(1, rows(result).length);

        // Sorted again by departure, the cleared filter shows that order.
        sortBy(result, 1);
        ((TextView) result.findViewById(R.id.search_et)).setText("");
        // Row 0 is again the 06:00 departure, so the sort was applied to every train and not only
        // to the filtered row.
        assertEquals("VANDE BHARAT EXPRESS - 22436", text(rows(result)[0], R.id.trainname));
    }

    private static void sortBy(Trainresult result, int item) {
        // Opening the filter view adds the popup as the newest window.
        result.findViewById(R.id.filter_ll).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(result.getWindowManager())).getViews();
        // The click goes to the first ListView inside the popup; position 1 sorts by departure and
        // 2 by average speed.
        findList(windows.get(windows.size() - 1)).performItemClick(null, item, item);
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void rowButtonsActOnTheirOwnRow() {
        Trainresult result = search("NEW DELHI - NDLS", "KANPUR CENTRAL - CNB");
        View[] rows = rows(result);
        // Each row's buttons must act on their own train: row 0's live status passes its number
        // 22436, and row 1's route stores that row's name-number code.
        rows[0].findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(result).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        assertEquals("22436", live.getStringExtra("src"));

        rows[1].findViewById(R.id.route).performClick();
        assertEquals(RouteResult.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals("LUCKNOW SWARNA SHATABDI EXPRESS-12004", prefs().getString("traincode", ""));
    }

    @Test
    public void rowWithFewerFaresShowsTheOnesItHas() {
        Trainresult result = search("NEW DELHI - NDLS", "VARANASI JN - BSB");
        // With only two comma-separated fares, the second one lands in 2A, and classes past the
        // end of the list, such as 3E, show empty text instead of failing.
        result.trainList.get(0).put("fares", "990,560");
        View row = rows(result)[0];
        assertEquals("560", text(row, R.id.fare_2A));
        assertEquals("", text(row, R.id.fare_3e));
    }

    @Test
    public void recycledRowShowsItsAvailabilityButtons() {
        Trainresult result = search("NEW DELHI - NDLS", "KANPUR CENTRAL - CNB");
        // Blanking row 1's class hides its availability buttons. The same view is then recycled
        // for row 0, which has classes, and the buttons must show again, so each bind has to reset
        // their visibility.
        result.trainList.get(1).put("class", "");
        ListView list = result.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.seat_availablity).getVisibility());
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.seat_availablity).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.current_availablity).getVisibility());
    }

    @Test
    public void unknownStationListsNoTrain() {
        Trainresult result = search("NOWHERE - XYZ", "KANPUR CENTRAL - CNB");
        // An unknown source station gives zero rows, not an error.
        assertEquals(0, rows(result).length);
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
    }

    private static FindTrainresult findTrainresult(String dst, Calendar date, String classopt) {
        Calendar today = Calendar.getInstance();
        // Today's date and the class option go into preferences, and the travel date goes into
        // extras. Months are stored one-based, hence the +1 on Calendar's zero-based MONTH.
        prefs().edit().putString("day", String.valueOf(today.get(Calendar.DAY_OF_MONTH)))
                .putString("month", String.valueOf(today.get(Calendar.MONTH) + 1))
                .putString("year", String.valueOf(today.get(Calendar.YEAR))).putString("classopt", classopt).commit();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FindTrainresult.class)
                .putExtra("src", "NEW DELHI - NDLS").putExtra("dst", dst)
                .putExtra("day", String.valueOf(date.get(Calendar.DAY_OF_MONTH)))
                .putExtra("month", String.valueOf(date.get(Calendar.MONTH) + 1))
                .putExtra("year", String.valueOf(date.get(Calendar.YEAR)));
        return Robolectric.buildActivity(FindTrainresult.class, open).setup().get();
    }

    @Test
    public void findTrainresultKeepsTrainsOfTheClassRunningOnTheDate() {
        Calendar monday = Calendar.getInstance();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, 1);
        FindTrainresult result = findTrainresult("KANPUR CENTRAL - CNB", monday, "CC");
        Wait.until(() -> ((ListView) result.findViewById(R.id.list)).getAdapter() != null);
        View[] rows = rows(result);
        // Of this pair's trains, exactly one both has the CC class and runs on Mondays.
        assertEquals(1, rows.length);
        assertEquals("LUCKNOW SWARNA SHATABDI EXPRESS - 12004", text(rows[0], R.id.trainname));
    }

    /** Without a chosen date each train is given its next running day from the stored date. */
    @Test
    public void nextRunningDayAndTrainWithoutFares() throws JSONException {
        // Turns DAY_OF_WEEK, where Sunday is 1 and Monday is 2, into a Monday-first index: Monday
        // gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday = 0
        // ZZ is not a day number and stands for no chosen date, so the running day comes from the
        // stored date.
        Intent noDate = new Intent().putExtra("day", "ZZ");
        List<HashMap<String, String>> rows = new ArrayList<>();
        prefs().edit().putString("day", "31").putString("month", "12").putString("year", "2026").putString("classopt", "ZZ").commit();
        FindTrainresult.parseTrains(new JSONArray().put(train((today + 1) % 7).put("fares", new JSONArray().put("990"))),
                noDate, prefs(), 31, 12, rows);
        // The train runs only on the weekday after today's, and the stored date is the last day of
        // the year, so one day later day, month and year all roll over.
        assertEquals("1-1-2027", rows.get(0).get("date") + "-" + rows.get(0).get("month") + "-" + rows.get(0).get("year"));

        // Runs on Mondays only and has no fares; searched on 30 November.
        prefs().edit().putString("day", "30").putString("month", "11").commit();
        FindTrainresult.parseTrains(new JSONArray().put(train(0)), noDate, prefs(), 30, 11, rows);
        // Counts (7 - today) % 7 days forward to the next Monday, zero if today is Monday. A
        // lenient GregorianCalendar carries a day past the month's end into the next month:
        // Wednesday is index 2, which gives day 35, read as the 5th of the next month.
        Calendar monday = new GregorianCalendar(2026, Calendar.NOVEMBER, 30 + (7 - today) % 7);
        assertEquals(monday.get(Calendar.DAY_OF_MONTH) + "-" + (monday.get(Calendar.MONTH) + 1),
                rows.get(1).get("date") + "-" + rows.get(1).get("month"));
        // With no fares key, the row's fares are an empty string rather than null.
        assertEquals("", rows.get(1).get("fares"));
    }

    private static JSONObject train(int runsOn) throws JSONException {
        // daysOfWeek is a seven-character mask, Monday first as in the index above, with a single
        // 1 at runsOn.
        char[] days = "0000000".toCharArray();
        days[runsOn] = '1';
        return new JSONObject().put("trainNumber", "12004").put("trainName", "TEST EXPRESS").put("originStation", "NEW DELHI(NDLS)")
                .put("destinationStation", "KANPUR CENTRAL(CNB)").put("departureTime", "06:00").put("arrivalTime", "10:30")
                .put("duration", "4.30").put("distance", "440").put("avgSpeed", "98").put("daysOfWeek", new String(days))
                .put("classes", "10100000").put("pantry", "1");
    }

    @Test
    public void findTrainresultUnknownStationSaysNoTrain() {
        findTrainresult("NOWHERE - XYZ", Calendar.getInstance(), "ZZ");
        // An unknown station ends in a dialog with this message, read through
        // FareEnquiryTest.dialogMessage.
        assertEquals("No train runs between these stations.", dialogMessage());
    }
}
