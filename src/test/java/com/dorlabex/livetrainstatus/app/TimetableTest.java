/*
 * Drives the timetable search screen and the schedule screen it opens, waiting on background
 * requests with Wait.until. A valid five-digit number yields eight stops and is saved, so a fresh
 * search screen lists it and reopens it, filling the list without waiting; clearing the history
 * removes the adapter. An unknown number ends in a retry dialog, a URL without a scheme returns
 * the exception text, and a three-digit number is refused on the field itself.
 */
package com.dorlabex.livetrainstatus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Timetable by number through the stand-in server, its saved history, and the error path. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /**
     * Types the number, presses search, and returns the intent the screen started, or null if it
     * started none.
     */
    private Intent search(String number) {
        SchaduleActivity search = Robolectric.buildActivity(SchaduleActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.txtTrainno)).setText(number);
        search.findViewById(R.id.btnSearch).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void searchShowsStopsAndHistoryReopensOffline() {
        Intent open = search("12302");
        assertEquals("12302", open.getStringExtra("mess"));
        TrainSchaduleActivity schedule = Robolectric.buildActivity(TrainSchaduleActivity.class, open).setup().get();
        // The list view is looked up until it exists, because the unknown-number case shows it is
        // absent when no data was loaded.
        Wait.until(() -> schedule.findViewById(R.id.stn_list) != null);
        ListView stops = schedule.findViewById(R.id.stn_list);
        assertEquals(8, stops.getAdapter().getCount());
        assertEquals("HOWRAH RAJDHANI EXPRESS", ((TextView) schedule.findViewById(R.id.tvtname)).getText().toString());
        assertEquals("NEW DELHI- NDLS", ((TextView) schedule.findViewById(R.id.tvtsrc)).getText().toString());

        // A new search screen reads the saved history, so item 0 is the train just searched, shown
        // as number, dash, name.
        SchaduleActivity again = Robolectric.buildActivity(SchaduleActivity.class).setup().get();
        ListView history = again.findViewById(R.id.Trn_list);
        assertEquals("12302- HOWRAH RAJDHANI EXPRESS", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        Intent reopen = shadowOf(again).getNextStartedActivity();
        TrainSchaduleActivity offline = Robolectric.buildActivity(TrainSchaduleActivity.class, reopen).setup().get();
        // No wait here: the reopened schedule already has its eight stops once setup returns.
        assertEquals(8, ((ListView) offline.findViewById(R.id.stn_list)).getAdapter().getCount());

        again.findViewById(R.id.btnClear).performClick();
        // Clearing removes the adapter entirely rather than emptying it, and hides the clear
        // button.
        assertNull(history.getAdapter());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnClear).getVisibility());
    }

    @Test
    public void unknownNumberShowsRetryDialog() {
        TrainSchaduleActivity schedule = Robolectric.buildActivity(TrainSchaduleActivity.class, search("99999")).setup().get();
        // Polled because the dialog appears only after the background request fails; both the
        // dialog and its message view may still be null.
        Wait.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && "Server Busy. Please retry after some time".equals(message.getText().toString());
        });
        assertNull(schedule.findViewById(R.id.stn_list));
    }

    @Test
    public void badUrlGivesItsErrorNotACrash() {
        // Without a scheme the URL cannot be built, so the two-argument fetch returns the
        // exception's text, starting with its class name, while the one-argument form returns
        // null.
        assertTrue(new HttpFetcher().fetch("railenquiry.in/enquiry/route.php", "").startsWith("java.net.MalformedURLException"));
        assertNull(new HttpFetcher().fetch("railenquiry.in/enquiry/route.php"));
    }

    @Test
    public void wrongLengthIsRefused() {
        SchaduleActivity search = Robolectric.buildActivity(SchaduleActivity.class).setup().get();
        EditText number = search.findViewById(R.id.txtTrainno);
        // Three digits fail the length check: the error is set on the field and no activity
        // starts.
        number.setText("123");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("Invalid Train no", number.getError().toString());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
