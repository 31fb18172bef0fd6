/*
 * Checks the coach-order and platform screens end to end under Robolectric. Entering a train opens
 * the details screen or loads its stations, responses fill lists and detail views, and an unknown
 * train ends in a Server Error alert. With the shared Volley queue from AppController held,
 * destroying screens must close their wait dialogs and later responses must show no new dialog.
 * With AppController's instance cleared, submitting must still end in the error alert.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Coach order of a train, and the platform of a train at a station, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoachAndPlatformTest {

    /** Types the train into the screen's field and presses the button under it. */
    private static void submit(Activity screen, int field, String train) {
        // Relies on the layout placing the submit button directly after the input in the same
        // parent; moving either view breaks this lookup.
        AutoCompleteTextView input = screen.findViewById(field);
        input.setText(train);
        ViewGroup form = (ViewGroup) input.getParent();
        form.getChildAt(form.indexOfChild(input) + 1).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForServerError() {
        // Matches only a showing alert whose title is exactly Server Error; the title is read
        // through the shadow because AlertDialog has no getter for it.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Server Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void coachOrderOfATrain() {
        CoachLocator locator = Robolectric.buildActivity(CoachLocator.class).setup().get();
        // The suggestions are loaded during setup, eight trains before anything is typed.
        assertEquals(8, ((AutoCompleteTextView) locator.findViewById(R.id.coach_no)).getAdapter().getCount());
        submit(locator, R.id.coach_no, "HOWRAH RAJDHANI EXPRESS - 12302");
        Intent open = shadowOf(locator).getNextStartedActivity();
        // Only the number after the final dash is passed on as coach_no.
        assertEquals("12302", open.getStringExtra("coach_no"));
        // A freshly built locator shows the last submitted entry, so the choice is kept between
        // screens.
        assertEquals("HOWRAH RAJDHANI EXPRESS - 12302", text(Robolectric.buildActivity(CoachLocator.class).setup().get(), R.id.coach_no));

        CoachLocatorDetails details = Robolectric.buildActivity(CoachLocatorDetails.class, open).setup().get();
        ListView coaches = details.findViewById(R.id.coach_list_view);
        // The adapter is set only once the response arrives, so its presence marks the load as
        // done.
        Wait.until(() -> coaches.getAdapter() != null);
        ListAdapter rows = coaches.getAdapter();
        assertEquals(19, rows.getCount());
        View third = rows.getView(2, null, coaches);
        assertEquals("2", ((TextView) third.findViewById(R.id.coach_list_position)).getText().toString());
        assertEquals("H1", ((TextView) third.findViewById(R.id.coach_list_name)).getText().toString());
        assertEquals("HOWRAH RAJDHANI EXPRESS", text(details, R.id.coach_title));
        assertEquals("NEW DELHI (NDLS)", text(details, R.id.coach_from));
        assertEquals("HOWRAH JN (HWH)", text(details, R.id.coach_to));
    }

    @Test
    public void unknownTrainHasNoCoachOrder() {
        // Builds the intent by hand with both extras the details screen reads, without going
        // through the locator.
        Intent open = new Intent().putExtra("coach_no", "99999").putExtra("coach_name", "NO SUCH - 99999");
        CoachLocatorDetails details = Robolectric.buildActivity(CoachLocatorDetails.class, open).setup().get();
        waitForServerError();
        // Pressing the negative button finishes the details screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(details::isFinishing);
    }

    @Test
    public void platformOfATrainAtAStation() {
        PlatformEnquiry screen = Robolectric.buildActivity(PlatformEnquiry.class).setup().get();
        submit(screen, R.id.pe_train_no, "HOWRAH RAJDHANI EXPRESS - 12302");
        Spinner stations = screen.findViewById(R.id.pe_train_stations);
        Wait.until(() -> stations.getAdapter() != null);
        // Nine stations load, while the details panel stays hidden until one is chosen.
        assertEquals(9, stations.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.platform_details).getVisibility());

        // Selecting index 2 triggers the platform request for that stop; the panel turns visible
        // only once it answers.
        stations.setSelection(2);
        Wait.until(() -> screen.findViewById(R.id.platform_details).getVisibility() == View.VISIBLE);
        assertEquals("Train No. 12302 is expected on Platform No. 1 at KANPUR CENTRAL (CNB)", text(screen, R.id.platform_details_trainname));
        // Compared after trim, so padding around the name in the view is allowed.
        assertEquals("HOWRAH RAJDHANI EXPRESS", text(screen, R.id.platform_details_title).trim());
        assertEquals("HOWRAH JN (HWH)", text(screen, R.id.platform_details_to));
    }

    @Test
    public void unknownTrainHasNoPlatform() {
        PlatformEnquiry screen = Robolectric.buildActivity(PlatformEnquiry.class).setup().get();
        submit(screen, R.id.pe_train_no, "NO SUCH - 99999");
        waitForServerError();
        // The station spinner stays hidden when the train lookup fails.
        assertEquals(View.GONE, screen.findViewById(R.id.pe_train_stations).getVisibility());
    }

    @Test
    public void leavingWhileLoadingClosesTheWaitAndDropsTheRequest() {
        // Counting queued and finished events shows when both screens' requests have entered and
        // left the queue.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        AtomicInteger queued = new AtomicInteger(), finished = new AtomicInteger();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
        queue.stop(); // the requests wait until the screens are gone
        Intent open = new Intent().putExtra("coach_no", "99999").putExtra("coach_name", "NO SUCH - 99999");
        ActivityController<CoachLocatorDetails> details = Robolectric.buildActivity(CoachLocatorDetails.class, open).setup();
        ActivityController<PlatformEnquiry> platform = Robolectric.buildActivity(PlatformEnquiry.class).setup();
        submit(platform.get(), R.id.pe_train_no, "NO SUCH - 99999");
        // Two queued: the details request made during setup and the platform request made on
        // submit.
        Wait.until(() -> queued.get() == 2);
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // These two dialogs are the loading waits, one per screen.
        assertEquals(2, shown.size());
        // Destroying each screen must dismiss its wait dialog; a dialog still showing on a
        // destroyed activity would leak its window.
        details.pause().stop().destroy();
        platform.pause().stop().destroy();
        for (Dialog wait : shown) assertFalse(wait.isShowing());
        // Restarting the queue lets the held requests run and finish after their screens are gone.
        queue.start();
        Wait.until(() -> finished.get() == 2);
        // The finished requests added no dialog, so nothing was shown for the destroyed screens.
        assertEquals(shown, ShadowDialog.getShownDialogs());
    }

    @Test
    public void requestThatCannotBeQueuedShowsTheErrorDialog() throws Exception {
        // Clears AppController's static instance by reflection so getInstance has nothing to
        // return; the finally block puts it back because other tests in the same JVM use it.
        Field instance = AppController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object app = instance.get(null);
        instance.set(null, null);
        try {
            PlatformEnquiry screen = Robolectric.buildActivity(PlatformEnquiry.class).setup().get();
            submit(screen, R.id.pe_train_no, "HOWRAH RAJDHANI EXPRESS - 12302");
            waitForServerError();
        } finally {
            instance.set(null, app);
        }
    }
}
