/*
 * Tests PNR status. result types into the entry screen and checks that a one-digit PNR starts
 * nothing. It then submits the full PNR, confirms that a fresh entry screen shows it again, and
 * builds PnrStatusResult from the started intent. The known-PNR test reads the loaded fields and
 * then each option button's started intent. The unknown-PNR test checks the server-error dialog
 * and its negative button. The last test sends touches to the field's clear icon. clickOn finds
 * buttons by their label, not by id.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** PNR status: the entry screen, the status from the server, its option row, and an unknown PNR. */
@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {

    private PnrStatusResult result(String pnr) {
        PnrStatus entry = Robolectric.buildActivity(PnrStatus.class).setup().get();
        TextView field = entry.findViewById(R.id.pnr);
        // A one-digit PNR must not start the result screen.
        field.setText("2");
        clickOn(entry, "Search");
        assertNull(shadowOf(entry).getNextStartedActivity());
        field.setText(pnr);
        clickOn(entry, "Search");
        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(pnr, open.getStringExtra("pnr"));
        // A second entry screen, built later, must show the last PNR that was submitted.
        PnrStatus again = Robolectric.buildActivity(PnrStatus.class).setup().get();
        assertEquals(pnr, ((TextView) again.findViewById(R.id.pnr)).getText().toString());
        return Robolectric.buildActivity(PnrStatusResult.class, open).setup().get();
    }

    private static void clickOn(PnrStatus entry, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the label,
        // ignoring case. The first match is clicked, so no earlier view may contain the same text.
        entry.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(PnrStatusResult screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void knownPnrShowsStatusAndOptions() {
        PnrStatusResult screen = result("2341567890");
        // The fields fill after a load, so the test waits for the train name before reading
        // anything.
        Wait.until(() -> text(screen, R.id.trainname).length() > 0);
        assertEquals("HOWRAH RAJDHANI EXPRESS (12302)", text(screen, R.id.trainname));
        assertEquals("NDLS (NEW DELHI)", text(screen, R.id.from));
        assertEquals("HWH (HOWRAH JN)", text(screen, R.id.to));
        assertEquals("3A", text(screen, R.id.cl));
        assertEquals("CNF/B2/45/LB", text(screen, R.id.booking));
        assertEquals("CNF/B2/45/LB", text(screen, R.id.current));
        assertEquals("B2", text(screen, R.id.coach));
        // The date is checked only for its dd-dd-dddd shape, because its value is not fixed.
        assertTrue(text(screen, R.id.date).matches("\\d\\d-\\d\\d-\\d{4}"));
        assertTrue(text(screen, R.id.chart).startsWith("Chart"));
        // A good status shows the option row and hides the progress bar. The unknown PNR below
        // leaves the options INVISIBLE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.option).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());

        screen.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        // Live status gets only the train number in src.
        assertEquals("12302", live.getStringExtra("src"));

        screen.findViewById(R.id.Route).performClick();
        assertEquals(RouteResult.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Route starts RouteResult and stores NAME-NUMBER under traincode, with no spaces around
        // the dash.
        assertEquals("HOWRAH RAJDHANI EXPRESS-12302", screen.getSharedPreferences("com.dorlabex.livetrainstatus.app",
                Context.MODE_PRIVATE).getString("traincode", null));

        screen.findViewById(R.id.Refund).performClick();
        assertEquals(RefundBookTicket.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.share).performClick();
        // Share starts a chooser. The ACTION_SEND intent it wraps sits in EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the assertion message, so a failure shows the full shared text.
        assertTrue(body, body.contains("HOWRAH RAJDHANI EXPRESS (12302)") && body.contains("CNF/B2/45/LB"));
    }

    @Test
    public void unknownPnrOffersRetry() {
        PnrStatusResult screen = result("1111111111");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title of the dialog, not its message, holds the server_error string.
        assertEquals(screen.getString(R.string.server_error), shadowOf(dialog).getTitle().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.option).getVisibility());
        // The negative button finishes the result screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(screen::isFinishing);
    }

    @Test
    public void clearIconEmptiesTheField() {
        PnrStatus entry = Robolectric.buildActivity(PnrStatus.class).setup().get();
        TextView field = entry.findViewById(R.id.pnr);
        field.setText("2341567890");
        long now = SystemClock.uptimeMillis();
        // A touch at x = 1, near the left edge, leaves the text as it is.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 5, 0));
        assertEquals("2341567890", field.getText().toString());
        // getRight() - 1 is used as an x in the field's own coordinates. That is its right end
        // when the field starts at 0 in its parent, where the clear icon is, and the touch empties
        // the field.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getRight() - 1, 5, 0));
        assertEquals("", field.getText().toString());
    }
}
