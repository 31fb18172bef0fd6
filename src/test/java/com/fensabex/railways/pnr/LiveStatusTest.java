/*
 * Tests live running status. LiveStatus offers train suggestions, and its submit starts
 * LiveStatusResult with the chosen text. LiveStatusResult loads the station rows for a day and
 * shows a dialog about the train. The day radio buttons reload the list. The tests read and steer
 * the result's public fields selectedDay, trainNumber and progressDialog. latestDialogText is also
 * used by RouteTest to wait for error dialogs.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Live running status: a train from the database's list, its stations by day, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {

    /**
     * Returns "" when no dialog exists, when the latest one is no longer showing, or when it has
     * no message view. Callers can therefore use startsWith or contains inside Wait.until without
     * null checks.
     */
    static String latestDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static LiveStatusResult open(String src) {
        return Robolectric.buildActivity(LiveStatusResult.class, new Intent().putExtra("src", src)).setup().get();
    }

    @Test
    public void trainFromListShowsStationsByDay() {
        LiveStatus search = Robolectric.buildActivity(LiveStatus.class).setup().get();
        AutoCompleteTextView input = search.findViewById(R.id.livestatus);
        // The first suggestion is the 12302 train.
        assertEquals("HOWRAH RAJDHANI EXPRESS - 12302", input.getAdapter().getItem(0));
        input.setText("HOWRAH RAJDHANI EXPRESS - 12302");
        // submit takes a View argument and is called here directly with null.
        search.submit(null);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), next.getComponent().getClassName());

        LiveStatusResult result = Robolectric.buildActivity(LiveStatusResult.class, next).setup().get();
        ListView list = result.findViewById(R.id.livestatus_lv);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(0);
        assertEquals("NEW DELHI (NDLS)", first.get("station"));
        assertEquals("Source", first.get("sch_arr"));
        // The dialog text is also the assertion message, so a failure shows what the dialog said.
        assertTrue(latestDialogText(), latestDialogText().contains("Train"));

        result.findViewById(R.id.radioYesterday).performClick();
        // Waits for all three conditions. The old adapter already has 8 rows, so a count check
        // alone could pass before the reload for yesterday finishes.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8 && !result.progressDialog.isShowing());
        assertEquals("yesterday", result.selectedDay);
        // Row 7, the last of the 8, is HOWRAH JN.
        assertEquals("HOWRAH JN (HWH)", ((Map<?, ?>) list.getAdapter().getItem(7)).get("station"));
    }

    @Test
    public void unknownTrainShowsServerError() {
        open("SOME TRAIN - 99999");
        // The test succeeds once a showing dialog's message starts with this prefix.
        Wait.until(() -> latestDialogText().startsWith("Could not get the details"));
    }

    /** A failed load after a good one must not list the earlier day's table again. */
    @Test
    public void failedDayAfterGoodOneShowsErrorNotOldTable() {
        // Opens with a bare number rather than "NAME - NUMBER" text.
        LiveStatusResult result = open("12302");
        Wait.until(() -> latestDialogText().contains("Train"));
        // Dismissing the dialog makes latestDialogText return "" until a new dialog shows, so the
        // wait below cannot pass on the earlier one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Switches the train in place so the next day's load is for an unknown number.
        result.trainNumber = "99999";
        result.findViewById(R.id.radioTomorrow).performClick();
        Wait.until(() -> latestDialogText().startsWith("Could not get the details"));
    }
}
