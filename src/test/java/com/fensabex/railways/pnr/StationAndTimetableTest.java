/*
 * Runs the station-status, timetable and train-schedule flows under Robolectric. A search
 * activity's submit starts an intent, which is read from the shadow and used to build the result
 * activity. Result lists fill asynchronously and are polled with Wait.until. Unknown input is
 * expected to end in a dialog beginning Could not get the details, read through
 * LiveStatusTest.latestDialogText.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.LiveStatusTest.latestDialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Station status, the timetable and the schedule search by name, with their unknown-input paths. */
@RunWith(RobolectricTestRunner.class)
public class StationAndTimetableTest {

    @Test
    public void stationListsTrainsAndRowOpensRoute() {
        StationStatus search = Robolectric.buildActivity(StationStatus.class).setup().get();
        AutoCompleteTextView input = search.findViewById(R.id.stationstatus);
        // setup has already loaded the station suggestions into the autocomplete adapter, with New
        // Delhi first.
        assertEquals("NEW DELHI - NDLS", input.getAdapter().getItem(0));
        input.setText("NEW DELHI - NDLS");
        // submit is called directly with a null View, so the handler must not depend on its
        // argument.
        search.submit(null);
        Intent next = shadowOf(search).getNextStartedActivity();
        StationStatusResult result = Robolectric.buildActivity(StationStatusResult.class, next).setup().get();
        Wait.until(() -> result.resultList.getAdapter() != null);
        assertTrue(result.titleView.getText().toString().startsWith("Trains at NEW DELHI (NDLS)"));
        assertTrue(result.resultList.getAdapter().getCount() > 0);

        View row = result.resultList.getAdapter().getView(0, null, result.resultList);
        String train = ((TextView) row.findViewById(R.id.trainNumber)).getText().toString();
        row.findViewById(R.id.route).performClick();
        assertEquals(RouteResult.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        String code = result.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE).getString("traincode", "");
        // The route click stores traincode as name-number. The row's trainNumber text is read as a
        // five-digit number, one separator and then the name. For "12302 HOWRAH RAJDHANI EXPRESS",
        // substring(6) is the name and substring(0, 5) is 12302, giving "HOWRAH RAJDHANI
        // EXPRESS-12302".
        assertEquals(train.substring(6) + "-" + train.substring(0, 5), code);
    }

    @Test
    public void unknownStationShowsServerError() {
        // The station is passed straight in the src extra, which skips the search screen.
        Robolectric.buildActivity(StationStatusResult.class, new Intent().putExtra("src", "NOWHERE - ZZZ")).setup();
        Wait.until(() -> latestDialogText().startsWith("Could not get the details"));
    }

    @Test
    public void timetableOfChosenTrain() {
        TimeTable_Activity search = Robolectric.buildActivity(TimeTable_Activity.class).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.trainname)).setText("HOWRAH RAJDHANI EXPRESS - 12302");
        search.submit(null);
        TimeTable table = Robolectric.buildActivity(TimeTable.class, shadowOf(search).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = table.findViewById(R.id.list);
        // The test waits for laid-out child rows and not just the adapter, because row 0 is read
        // through getChildAt; that is why visible() is part of the build.
        Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("NEW DELHI (NDLS)", ((TextView) list.getChildAt(0).findViewById(R.id.station)).getText().toString());
        assertEquals("HOWRAH RAJDHANI EXPRESS", table.trainNameView.getText().toString());
        table.liveStatusButton.performClick();
        // The live-status button passes the bare train number as src.
        assertEquals("12302", shadowOf(table).getNextStartedActivity().getStringExtra("src"));
    }

    /** A schedule row stores the number alone (no "-") as the train, which the timetable must read. */
    @Test
    public void scheduleSearchByNameOpensTimetable() {
        // Built straight from a trainname extra; the partial name RAJDHANI is expected to match
        // three trains.
        RouteScheduleResult found = Robolectric.buildActivity(RouteScheduleResult.class,
                new Intent().putExtra("trainname", "RAJDHANI")).setup().get();
        ListView list = found.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 shows number and name as one string, and the origin as name and code without
        // brackets.
        assertEquals("12302 HOWRAH RAJDHANI EXPRESS", ((TextView) row.findViewById(R.id.trainname)).getText().toString());
        assertEquals("NEW DELHI NDLS", ((TextView) row.findViewById(R.id.from)).getText().toString());
        // The row click starts the timetable from the bare number the row stores, and the
        // timetable must still load its eight stops.
        row.performClick();
        TimeTable table = Robolectric.buildActivity(TimeTable.class, shadowOf(found).getNextStartedActivity()).setup().get();
        RecyclerView stops = table.findViewById(R.id.list);
        Wait.until(() -> stops.getAdapter() != null);
        assertEquals(8, stops.getAdapter().getItemCount());
    }

    @Test
    public void unknownNameShowsServerError() {
        Robolectric.buildActivity(RouteScheduleResult.class, new Intent().putExtra("trainname", "NO SUCH TRAIN")).setup();
        Wait.until(() -> latestDialogText().startsWith("Could not get the details"));
    }
}
