/*
 * Checks the cancelled, diverted and rescheduled train screens against data that changes by
 * weekday, so each expectation is picked from a seven-entry table by today's date. Helpers wait
 * for a list adapter or an alert, collect each row's train number, and follow row 0's Route button
 * into RouteResult to confirm the stored train code is the one shown there. The cancelled screen
 * is a tabbed pager whose fragments each load their own list, and its tab icons change colour with
 * the selection. Further checks repeat the cancelled lists under a Hindi default locale and block
 * HTTPS through an unreachable proxy to reach the Retry dialog.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.Wait;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cancelled (fully, partially), diverted and rescheduled trains: each list holds the data set's
 * trains for today (stubs/server/data/exceptions.tsv), a row's Route opens that train's route, and a
 * failed request offers Retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionTrainsTest {

    /** The data set's trains for today's weekday (Monday first). */
    private static List<String> today(String... byDay) {
        List<String> out = new ArrayList<>();
        // getValue is 1 for Monday through 7 for Sunday, so subtracting one indexes the seven
        // arguments: a Wednesday picks byDay[2]. One entry can hold several space-separated
        // numbers.
        for (String no : byDay[LocalDate.now().getDayOfWeek().getValue() - 1].split(" ")) out.add(no);
        return out;
    }

    private static ListAdapter loaded(View root) {
        ListView list = root.findViewById(R.id.list);
        // Ends when either the list fills or an alert appears, so a failed load returns a null
        // adapter instead of timing out.
        Wait.until(() -> list.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return list.getAdapter();
    }

    private static View row(View root, int i) {
        ListView list = root.findViewById(R.id.list);
        return list.getAdapter().getView(i, null, list);
    }

    /** The train numbers of the rows, and the title above them. */
    private static List<String> numbers(View root, String title) {
        assertTrue(((TextView) root.findViewById(R.id.title)).getText().toString().startsWith(title));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < loaded(root).getCount(); i++)
            out.add(((TextView) row(root, i).findViewById(R.id.trainNumber)).getText().toString().split(" ")[0]);
        return out;
    }

    /** Route on row 0 opens that train's route (RouteResult on "NAME - NUMBER"). */
    private static void routeOpens(Activity screen, View root, String traincode) {
        row(root, 0).findViewById(R.id.route).performClick();
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteResult.class.getName(), route.getComponent().getClassName());
        // The preference holds the train as name, dash, number, and the route screen's name view
        // must then show exactly that string.
        assertEquals(traincode, screen.getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE)
                .getString("traincode", null));
        RouteResult next = Robolectric.buildActivity(RouteResult.class, route).setup().visible().get();
        // Waits twice: first for the schedule fragment page to exist, then for its list to load.
        Wait.until(() -> RouteTest.page(next, TrainScheduleFragment.class) != null);
        TrainScheduleFragment stops = (TrainScheduleFragment) RouteTest.page(next, TrainScheduleFragment.class);
        Wait.until(() -> stops.listView.getAdapter() != null);
        assertEquals(traincode, stops.trainNameView.getText().toString());
    }

    private static View page(Traincancelled_pager pager, int i) {
        // Takes the fragment from the pager's adapter, waits for its view, then for its list to
        // load or an alert to appear.
        Fragment f = ((TabPagerAdapter) pager.viewPager.getAdapter()).getItem(i);
        Wait.until(() -> f.getView() != null);
        loaded(f.getView());
        return f.getView();
    }

    /** The selected tab's icon is the white one. */
    private static int iconColour(TabLayout tabs, int i) {
        // Each tab icon is a GradientDrawable, so its fill colour is read as the ColorStateList
        // default.
        return ((GradientDrawable) tabs.getTabAt(i).getIcon()).getColor().getDefaultColor();
    }

    @Test
    public void cancelledTabs() {
        Traincancelled_pager pager = Robolectric.buildActivity(Traincancelled_pager.class).setup().visible().get();
        TabLayout tabs = pager.findViewById(R.id.indicator2);
        assertEquals("Fully", tabs.getTabAt(0).getText().toString());
        assertEquals(Color.WHITE, iconColour(tabs, 0));
        assertTrue(iconColour(tabs, 1) != Color.WHITE);
        View fully = page(pager, 0), partially = page(pager, 1);
        // On a Monday the fully cancelled list is just 12560 and the partial list 12419; on a
        // Saturday they are 12419 and 12004.
        assertEquals(today("12560", "12002", "22436", "12560", "12002", "12419", "22436"), numbers(fully, "Fully Cancelled Trains"));
        List<String> part = today("12419", "12419", "12419", "12419", "12419", "12004", "12419");
        assertEquals(part, numbers(partially, "Partially Cancelled Trains"));
        // The partial row's from text depends on which train is listed today: CNB] for 12004, ETW]
        // otherwise.
        assertEquals(part.get(0).equals("12004") ? "CNB]" : "ETW]",
                ((TextView) row(partially, 0).findViewById(R.id.from)).getText().toString());
        // Switching page without animation must move the white icon to tab 1 and take it off tab
        // 0.
        pager.viewPager.setCurrentItem(1, false);
        assertEquals(Color.WHITE, iconColour(tabs, 1));
        assertTrue(iconColour(tabs, 0) != Color.WHITE);
        routeOpens(pager, partially, part.get(0).equals("12004") ? "LUCKNOW SWARNA SHATABDI EXPRESS - 12004" : "GOMTI EXPRESS - 12419");
    }

    /** In Hindi (the app sets it as the default locale) both lists still ask for today's date as the server reads it. */
    @Test
    public void cancelledTabsInHindi() {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally to keep it from leaking
        // into other tests.
        Locale.setDefault(new Locale("hi"));
        try {
            Traincancelled_pager pager = Robolectric.buildActivity(Traincancelled_pager.class).setup().visible().get();
            assertEquals(today("12560", "12002", "22436", "12560", "12002", "12419", "22436"), numbers(page(pager, 0), "Fully Cancelled Trains"));
            assertEquals(today("12419", "12419", "12419", "12419", "12419", "12004", "12419"), numbers(page(pager, 1), "Partially Cancelled Trains"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void divertedRowOpensRoute() {
        TrainDiverted screen = Robolectric.buildActivity(TrainDiverted.class).setup().get();
        // The screen's list lives in its window, so the decor view serves as the root for the
        // helpers.
        View root = screen.getWindow().getDecorView();
        loaded(root);
        // Some days list two diverted trains: on a Monday the expected numbers are 12952 then
        // 12301.
        assertEquals(today("12952 12301", "12952", "12952", "12952 12301", "12952", "12952", "12952"), numbers(root, "Diverted Trains"));
        assertEquals("KOTA JN [KOTA ]", ((TextView) row(root, 0).findViewById(R.id.divertedfrom)).getText().toString());
        routeOpens(screen, root, "MUMBAI RAJDHANI EXPRESS - 12952");
    }

    @Test
    public void rescheduledRowOpensRoute() {
        TrainRescheduled screen = Robolectric.buildActivity(TrainRescheduled.class).setup().get();
        View root = screen.getWindow().getDecorView();
        loaded(root);
        List<String> trains = today("12002", "12560", "12560", "12002", "12560", "12560", "12560");
        assertEquals(trains, numbers(root, "Rescheduled Trains"));
        // The expected delay follows the train listed first: 01:30 for 12002, 02:30 for 12560.
        assertEquals(trains.get(0).equals("12002") ? "01:30" : "02:30",
                ((TextView) row(root, 0).findViewById(R.id.delay)).getText().toString());
        routeOpens(screen, root, trains.get(0).equals("12002") ? "BHOPAL SHATABDI EXPRESS - 12002" : "SHIV GANGA EXPRESS - 12560");
    }

    /** With the railway site unreachable, each list offers Retry and Cancel instead of a list. */
    @Test
    public void failedRequestOffersRetry() {
        // Points the JVM's HTTPS proxy at localhost port 1 so requests made through the standard
        // URL stack cannot connect.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            for (Class<? extends Activity> c : List.of(Traincancelled_pager.class, TrainDiverted.class, TrainRescheduled.class)) {
                // Reset for each screen so the wait cannot match the previous screen's alert.
                ShadowAlertDialog.reset();
                Activity screen = Robolectric.buildActivity(c).setup().get();
                Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(shadowOf(dialog).getTitle().toString().startsWith("Server Error"));
                // Cancel must finish each screen.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                Wait.until(screen::isFinishing);
            }
        } finally {
            // The proxy properties are JVM-wide, so they are cleared even when an assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
