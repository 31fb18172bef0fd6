/*
 * Tests RouteResult, a ViewPager with a schedule tab and a map tab. The known-train test starts
 * from RouteSchedule's submit and builds the result with setup and visible. It then finds each
 * page's fragment by type and reads its public fields: the schedule list, the train name and the
 * live-status button on one page, and the GoogleMap's markers, polylines and camera bounds on the
 * other. The other test builds RouteResult with no input and checks the train code it uses and the
 * error dialog it shows.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.LiveStatusTest.latestDialogText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Route: the schedule tab and the map tab of a chosen train, and an unknown train. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Searches only the activity's own fragment manager and returns the first fragment of the
     * given class, or null when no such page is attached yet; callers therefore wait before they
     * cast.
     */
    static Fragment page(RouteResult route, Class<?> type) {
        List<Fragment> fragments = route.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) if (type.isInstance(f)) return f;
        return null;
    }

    @Test
    public void scheduleTabListsStopsAndMapTabMarksThem() {
        RouteSchedule search = Robolectric.buildActivity(RouteSchedule.class).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.trainname)).setText("HOWRAH RAJDHANI EXPRESS - 12302");
        // submit is called directly with a null View.
        search.submit(null);
        Intent next = shadowOf(search).getNextStartedActivity();
        RouteResult route = Robolectric.buildActivity(RouteResult.class, next).setup().visible().get();
        ViewPager pager = route.findViewById(R.id.viewpager);
        // Page 1 is titled "Map".
        assertEquals("Map", pager.getAdapter().getPageTitle(1));

        // Waits for the map page, then takes the schedule page without a separate wait.
        Wait.until(() -> page(route, RouteMapFragment.class) != null);
        TrainScheduleFragment list = (TrainScheduleFragment) page(route, TrainScheduleFragment.class);
        // The schedule list fills after a load, so the test waits for its adapter.
        Wait.until(() -> list.listView.getAdapter() != null);
        assertEquals(8, list.listView.getAdapter().getCount());
        assertEquals("HOWRAH RAJDHANI EXPRESS - 12302", list.trainNameView.getText().toString());
        list.liveStatusButton.performClick();
        // The live-status button passes only the number 12302 in src.
        assertEquals("12302", shadowOf(route).getNextStartedActivity().getStringExtra("src"));

        RouteMapFragment map = (RouteMapFragment) page(route, RouteMapFragment.class);
        // Waits until all 8 markers are on the map, matching the 8 rows in the list, before it
        // reads them.
        Wait.until(() -> map.googleMap != null && map.googleMap.getMarkers().size() == 8);
        GoogleMap googleMap = map.googleMap;
        // Marker titles keep the trailing space, as the fare screen's from-text does.
        assertEquals("NEW DELHI ", googleMap.getMarkers().get(0).getTitle());
        assertEquals(28.6430, googleMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        // There are 7 polylines for the 8 markers.
        assertEquals(7, googleMap.getPolylines().size());
        // The camera was moved to bounds whose north-east longitude must be 88.3420, within 1e-6.
        assertEquals(88.3420, googleMap.getCameraUpdate().getBounds().northeast.longitude, 1e-6);
    }

    /** With nothing chosen yet the screens read the default "12963" (no "-"), which the data set doesn't know. */
    @Test
    public void defaultTrainIsRequestedAndUnknownShowsServerError() {
        RouteResult route = Robolectric.buildActivity(RouteResult.class).setup().visible().get();
        // Built with no intent, the screen still requests a train and shows the error dialog.
        Wait.until(() -> latestDialogText().startsWith("Could not get the details"));
        TrainScheduleFragment list = (TrainScheduleFragment) page(route, TrainScheduleFragment.class);
        // trainCode is read straight from the schedule fragment's public field.
        assertEquals("12963", list.trainCode);
    }
}
