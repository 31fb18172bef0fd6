/*
 * Tests seat availability reached from the trains-between-stations result, using helpers from
 * TrainsBetweenStationsTest and FareEnquiryTest. ask runs the search, taps a button on a train
 * row, fills the class and quota spinners in the dialog fragment tagged "Sample Fragment", and
 * returns the intent the dialog's submit started. The chosen values also land in the shared
 * preferences. The result screens read those preferences too, so tests change traincode or dstcode
 * between ask and building a screen to reach the no-data paths. Other cases cover paging dates,
 * recreating the list screen while the dialog is open, current availability with a date change,
 * and SeatQuotaDialog on its own.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.FareEnquiryTest.dialogMessage;
import static com.fensabex.railways.pnr.TrainsBetweenStationsTest.prefs;
import static com.fensabex.railways.pnr.TrainsBetweenStationsTest.rows;
import static com.fensabex.railways.pnr.TrainsBetweenStationsTest.search;
import static com.fensabex.railways.pnr.TrainsBetweenStationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Seat availability from a train row: SeatClassDialog -> SeatQueryResult / CurrentSeatQueryResult; SeatQuotaDialog. */
@RunWith(RobolectricTestRunner.class)
public class SeatAvailabilityTest {

    /** Lists NDLS -> CNB, taps a button of the 12302 row, picks THIRD AC and the quota in the dialog. */
    private Intent ask(int button, int quota) {
        Trainresult result = search("NEW DELHI - NDLS", "KANPUR CENTRAL - CNB");
        rows(result)[2].findViewById(button).performClick();
        // The dialog fragment is added by a posted transaction, so the looper must idle before it
        // can be found by its tag.
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) result.getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        Spinner classes = dialog.findViewById(R.id.spinnerclass);
        // The class spinner offers exactly 3 classes for this train.
        assertEquals(3, classes.getCount());
        // The spinner must be wider than half the window; for example, more than 540 px in a 1080
        // px wide window.
        assertTrue("class spinner too narrow to use", classes.getWidth() * 2 > result.getWindow().getDecorView().getWidth());
        // Position 2 is stored as class "3A", as the first test asserts.
        classes.setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spinnerquata)).setSelection(quota);
        dialog.findViewById(R.id.seatget).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    private static String firstDate(SeatQueryResult seats) {
        // Renders row 0 with no parent and reads its date. The next and prev checks compare these
        // strings.
        return text(((ListView) seats.findViewById(R.id.list)).getAdapter().getView(0, null, null), R.id.date);
    }

    private static SeatQueryResult loaded(Intent open) {
        SeatQueryResult seats = Robolectric.buildActivity(SeatQueryResult.class, open).setup().get();
        // The progress bar turns GONE when a load ends, and that is the test's signal that the
        // list is ready.
        Wait.until(() -> seats.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return seats;
    }

    @Test
    public void classAndQuotaWithNextAndPrevious() {
        Intent open = ask(R.id.seat_availablity, 0);
        assertEquals(SeatQueryResult.class.getName(), open.getComponent().getClassName());
        // The choices are saved as codes: class "3A", and "GN" for quota position 0.
        assertEquals("3A", prefs().getString("classopt", ""));
        assertEquals("GN", prefs().getString("quata", ""));
        SeatQueryResult seats = loaded(open);
        ListView list = seats.findViewById(R.id.list);
        // A page lists 6 dates.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("12302", ((TextView) seats.findViewById(R.id.trainname)).getText().toString());
        String first = firstDate(seats);
        String last = text(list.getAdapter().getView(5, null, list), R.id.date);
        // The status is checked by shape because the counts vary; for example AVAILABLE-0123,
        // RAC12 or GNWL5/WL3 would all match.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.status1).matches("AVAILABLE-\\d{4}|RAC\\d+|GNWL\\d+/WL\\d+"));

        seats.findViewById(R.id.next).performClick();
        // Also waits for the first date to change, so the check cannot read the old rows while the
        // progress bar is briefly GONE before the reload.
        Wait.until(() -> seats.findViewById(R.id.progressBar1).getVisibility() == View.GONE && !firstDate(seats).equals(first));
        // Next starts the new page at the old last date (row 5), so consecutive pages share one
        // date.
        assertEquals(last, firstDate(seats));
        seats.findViewById(R.id.prev).performClick();
        // Prev brings back the original first date.
        Wait.until(() -> seats.findViewById(R.id.progressBar1).getVisibility() == View.GONE && firstDate(seats).equals(first));

        seats.findViewById(R.id.route).performClick();
        assertEquals(RouteResult.class.getName(), shadowOf(seats).getNextStartedActivity().getComponent().getClassName());
        seats.findViewById(R.id.route).performClick();
        // Route writes traincode as NAME-NUMBER, unlike the bare "12302" the list was loaded with.
        assertEquals("HOWRAH RAJDHANI EXPRESS-12302", prefs().getString("traincode", ""));
        // Back from the route, the next dates are still those of the train.
        seats.findViewById(R.id.next).performClick();
        Wait.until(() -> seats.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // traincode now holds NAME-NUMBER, yet next still pages this train's dates and starts at
        // the old last date.
        assertEquals(last, firstDate(seats));
        seats.findViewById(R.id.fare).performClick();
        // Fare starts BookTicket.
        assertEquals(BookTicket.class.getName(), shadowOf(seats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classDialogWorksAfterTheScreenIsRecreated() {
        // Uses the search helper only for its intent. It builds a second Trainresult through an
        // ActivityController, because recreate needs the controller.
        ActivityController<Trainresult> screen = Robolectric.buildActivity(Trainresult.class,
                search("NEW DELHI - NDLS", "KANPUR CENTRAL - CNB").getIntent()).setup();
        Wait.until(() -> ((ListView) screen.get().findViewById(R.id.list)).getAdapter() != null);
        rows(screen.get())[2].findViewById(R.id.seat_availablity).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys the activity and builds a new one. The fragment manager restores the
        // dialog under the same tag, and it must still fill its class spinner and submit.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.spinnerclass)).getCount());
        dialog.findViewById(R.id.seatget).performClick();
        // get() now returns the new instance, and the started intent is read from it.
        assertEquals(SeatQueryResult.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownTrainOrStationShowsNoData() {
        Intent open = ask(R.id.seat_availablity, 0);
        // Overwrites the stored train after ask. The screen then loads 99999 although the intent
        // is unchanged.
        prefs().edit().putString("traincode", "99999").commit();
        SeatQueryResult seats = loaded(open);
        ListView list = seats.findViewById(R.id.list);
        // No data gives a single row that says "No data found", not an empty list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No data found", text(list.getAdapter().getView(0, null, list), R.id.status1));

        // Same intent again, now with the known train but the unknown destination code XYZ.
        prefs().edit().putString("traincode", "12302").putString("dstcode", "XYZ").commit();
        ListView none = loaded(open).findViewById(R.id.list);
        assertEquals("No data found", text(none.getAdapter().getView(0, null, none), R.id.status1));
    }

    @Test
    public void currentAvailability() {
        Intent open = ask(R.id.current_availablity, 0);
        assertEquals(CurrentSeatQueryResult.class.getName(), open.getComponent().getClassName());
        CurrentSeatQueryResult current = Robolectric.buildActivity(CurrentSeatQueryResult.class, open).setup().get();
        // The shared text helper takes a View, so the decor view stands in for the whole window.
        Wait.until(() -> text(current.getWindow().getDecorView(), R.id.travelclass).length() > 0);
        assertEquals("3A", text(current.getWindow().getDecorView(), R.id.travelclass));
        // The prediction is checked only for its trailing percent sign.
        assertTrue(text(current.getWindow().getDecorView(), R.id.prediction).endsWith("%"));
        assertEquals("12302 - HOWRAH RAJDHANI EXPRESS", text(current.getWindow().getDecorView(), R.id.trainname));

        // Route is clicked here without checking what it started.
        current.findViewById(R.id.route).performClick();
        current.findViewById(R.id.chg_date).performClick();
        // chg_date shows a DatePickerDialog, and it is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        // updateDate takes a zero-based month, the same as Calendar.MONTH.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text has no zero padding and a one-based month. For example, day 5 with
        // Calendar.MONTH 2 gives "5-3-" followed by the year.
        String doj = later.get(Calendar.DAY_OF_MONTH) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.YEAR);
        // Waits for both the new date and the end of the reload before reading the train name.
        Wait.until(() -> text(current.getWindow().getDecorView(), R.id.traveldate).equals(doj)
                && current.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals("12302 - HOWRAH RAJDHANI EXPRESS", text(current.getWindow().getDecorView(), R.id.trainname));
    }

    @Test
    public void currentAvailabilityUnknownTrain() {
        Intent open = ask(R.id.current_availablity, 0);
        prefs().edit().putString("traincode", "99999").commit();
        Robolectric.buildActivity(CurrentSeatQueryResult.class, open).setup();
        // The message is read from the latest dialog's standard message view.
        assertEquals("This train does not run on the chosen date, or the date is out of the booking period.", dialogMessage());
    }

    @Test
    public void quotaDialogOpensTheScreenOfTheTag() {
        Trainresult result = search("NEW DELHI - NDLS", "KANPUR CENTRAL - CNB");
        // The dialog reads tag from the preferences to pick its screen, and "seat" must lead to
        // SeatQueryResult.
        prefs().edit().putString("tag", "seat").commit();
        // newInstance is given the activity. show adds the dialog under the tag "quota", and
        // idling attaches it.
        SeatQuotaDialog.newInstance(result).show(result.getSupportFragmentManager(), "quota");
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) result.getSupportFragmentManager().findFragmentByTag("quota")).getView();
        Spinner quotas = dialog.findViewById(R.id.spinnerquata);
        assertTrue("quota spinner too narrow to use", quotas.getWidth() * 2 > result.getWindow().getDecorView().getWidth());
        // Quota position 1 is saved as "TQ".
        quotas.setSelection(1);
        dialog.findViewById(R.id.seatget).performClick();
        assertEquals("TQ", prefs().getString("quata", ""));
        assertEquals(SeatQueryResult.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
