/*
 * Drives the fare enquiry screens under Robolectric. enquire fills the TrainFare form and submits
 * it, checks the class and quota extras on the intent the click started, and builds
 * TrainFareDetails from that intent; the tests then wait for its fields and read them. fareList
 * takes a different route: it writes the train, today's date, the stations, the class and the
 * quota into the shared preferences file, then builds FareQueryResult, which has no intent input.
 * Each screen is tested with the known train 12302 and the unknown 99999, and the unknown cases
 * are checked through the message of the latest dialog.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Fare enquiry (TrainFare -> TrainFareDetails) and the fare list screen FareQueryResult. */
@RunWith(RobolectricTestRunner.class)
public class FareEnquiryTest {

    /**
     * Casts without a check, so the id must name a TextView in the activity's current layout; any
     * other view gives a ClassCastException, and a missing one gives a NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for an alert dialog and returns its message. */
    static String dialogMessage() {
        // Waits for both the dialog and its standard message view, because the cast and read below
        // would hit null if a dialog with no message view were the latest one.
        // SeatAvailabilityTest imports this helper as well.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private TrainFareDetails enquire(String train) {
        TrainFare form = Robolectric.buildActivity(TrainFare.class).setup().get();
        AutoCompleteTextView trains = form.findViewById(R.id.train_no_name);
        // Checks that the train field's suggestion adapter holds exactly 8 entries before any text
        // is typed.
        assertEquals(8, trains.getAdapter().getCount());
        trains.setText(train);
        ((TextView) form.findViewById(R.id.src)).setText("NEW DELHI - NDLS");
        ((TextView) form.findViewById(R.id.dst)).setText("KANPUR CENTRAL - CNB");
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(3);
        form.findViewById(R.id.submit).performClick();
        // Robolectric records the started intent instead of launching it, so the details screen is
        // built by hand from that intent.
        Intent open = shadowOf(form).getNextStartedActivity();
        // Spinner position 3 arrives as class "3A". The quota spinner is never touched, so "GN" is
        // what the form sends when nothing is chosen.
        assertEquals("3A", open.getStringExtra("class"));
        assertEquals("GN", open.getStringExtra("quota"));
        return Robolectric.buildActivity(TrainFareDetails.class, open).setup().get();
    }

    @Test
    public void fareOfClassAndDistance() {
        TrainFareDetails details = enquire("HOWRAH RAJDHANI EXPRESS - 12302");
        // The fare fills in after setup, so the test waits for a non-empty total before it reads
        // any field.
        Wait.until(() -> text(details, R.id.total_fare).length() > 0);
        assertEquals("Base Fare", text(details, R.id.base_fare_title));
        assertEquals("Rs. 572", text(details, R.id.base_fare));
        assertEquals("Rs. 999", text(details, R.id.total_fare));
        // The expected text keeps a trailing space. It matches the part of "NEW DELHI - NDLS"
        // before the dash.
        assertEquals("NEW DELHI ", text(details, R.id.from));
    }

    @Test
    public void unknownTrainShowsServerMessage() {
        enquire("NO SUCH TRAIN - 99999");
        // The unknown train shows a message that names the train number. The fare list below shows
        // a fixed error string instead.
        assertEquals("Train 99999 not found", dialogMessage());
    }

    private FareQueryResult fareList(String train) {
        Calendar today = Calendar.getInstance();
        // commit writes synchronously, so the values are stored before setup reads them.
        // Calendar.MONTH is zero-based, hence the + 1: January gives 0 and is stored as "1". Key
        // names such as "quata" are used as they stand.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE).edit()
                .putString("traincode", train).putString("trainname", "HOWRAH RAJDHANI EXPRESS")
                .putString("day", String.valueOf(today.get(Calendar.DAY_OF_MONTH)))
                .putString("month", String.valueOf(today.get(Calendar.MONTH) + 1))
                .putString("year", String.valueOf(today.get(Calendar.YEAR)))
                .putString("fare_source_name", "NEW DELHI - NDLS").putString("dstcode", "CNB")
                .putString("classopt", "2A").putString("quata", "TQ").commit();
        return Robolectric.buildActivity(FareQueryResult.class).setup().get();
    }

    @Test
    public void fareListByType() {
        FareQueryResult result = fareList("12302");
        ListView list = result.findViewById(R.id.fare_list);
        Wait.until(() -> list.getAdapter() != null);
        // The test expects 12 rows for this train, route, class and quota.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("12302", text(result, R.id.trainname));
        // The quota view shows the stored code exactly as written.
        assertEquals("TQ", text(result, R.id.quotatv));
        // Only the code CNB is stored for the destination, yet the screen shows the full station
        // name.
        assertEquals("KANPUR CENTRAL", text(result, R.id.to));
    }

    @Test
    public void fareListUnknownTrain() {
        FareQueryResult result = fareList("99999");
        // The unknown train gets the app's generic server-error string, and the list is left with
        // no adapter at all rather than an empty one.
        assertEquals(result.getString(R.string.msg_server_error), dialogMessage());
        assertEquals(null, ((ListView) result.findViewById(R.id.fare_list)).getAdapter());
    }
}
