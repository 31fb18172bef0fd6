/*
 * Tests the start screen, the home cards, the side menu, the language and theme switches, and the
 * rate prompt. home builds MainActivity from an optional intent and idles the main looper, so
 * fragments and dialogs posted during setup exist before any lookup. homeView and homeBackground
 * read the fragment in frame_layout. Choices are checked in the shared preferences file. A restart
 * is followed by building a new MainActivity from the intent the old one started. The rate tests
 * seed a separate rate_prompt file and tell prompts apart by comparing the latest alert dialog
 * with the one seen before.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorlabex.livetrainstatus.app.LiveStationInfo;
import com.dorlabex.livetrainstatus.app.LiveTrainMainActivity;
import com.dorlabex.livetrainstatus.app.PNRStatus;
import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.SchaduleActivity;
import com.dorlabex.livetrainstatus.app.TrainBtwStationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, home cards, menu entries, language and theme, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMenuTest {

    /**
     * The app's screens use this same file name. Robolectric gives each test a fresh application,
     * so values written in one test do not leak into the next, but they do persist across
     * activities within a test.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);
    }

    private static FragmentActivity home(Intent intent) {
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs everything posted to the main thread during setup, such as fragment transactions
        // and dialogs. Without it, homeView could find no fragment and the rate prompt might not
        // be shown yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View homeView(FragmentActivity main) {
        // Throws a NullPointerException if frame_layout holds no fragment with a view. Callers get
        // their activity from home, which idles first.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static int homeBackground(FragmentActivity main) {
        // Reads the colour of the first child of the home fragment's root. The cast fails if that
        // background is anything but a plain ColorDrawable.
        return ((ColorDrawable) ((ViewGroup) homeView(main)).getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void startSavesChoicesAndOpensHomeInThem() {
        Activity start = Robolectric.buildActivity(Lang_Theme.class).setup().get();
        // Choose Hindi and dark, then confirm. Confirm both saves the choices and finishes the
        // start screen.
        start.findViewById(R.id.ll_hindi).performClick();
        start.findViewById(R.id.ll_dark).performClick();
        start.findViewById(R.id.ll_confirm).performClick();
        assertEquals("hi", prefs().getString("lang", null));
        assertEquals("dark", prefs().getString("theme", null));
        assertTrue(start.isFinishing());

        // Follows the intent the start screen launched, so the home is built just as it would be
        // after confirming.
        FragmentActivity main = home(shadowOf(start).getNextStartedActivity());
        // 0xFF121212 is the background expected after choosing dark. The next test expects
        // 0xFFEEEEEE when no theme has been chosen.
        assertEquals(0xFF121212, homeBackground(main));
        // The first child of the live-status card holds its label, which must now be the Hindi
        // text.
        assertEquals("लाइव स्टेटस", ((TextView) ((ViewGroup) main.findViewById(R.id.ll_livestatus)).getChildAt(0)).getText().toString());
    }

    @Test
    public void eachCardOpensItsScreen() {
        FragmentActivity main = home(null);
        assertEquals(0xFFEEEEEE, homeBackground(main));
        // The cv_native_ad card must be GONE on a fresh home.
        assertEquals(View.GONE, homeView(main).findViewById(R.id.cv_native_ad).getVisibility());
        // Each pair is a card id and the activity class its click must start. card[0] is an
        // Integer because the R ids autobox when put in an Object array.
        Object[][] cards = {
                {R.id.ll_searchtrains, TrainBtwStationActivity.class}, {R.id.ll_timetable, SchaduleActivity.class},
                {R.id.ll_livestatus, LiveTrainMainActivity.class}, {R.id.ll_pnrstatus, PNRStatus.class},
                {R.id.ll_seatavailability, SeatAvailablity.class}, {R.id.ll_setalarm, AlarmActivity.class},
                {R.id.ll_stationstatus, LiveStationInfo.class}, {R.id.ll_routeschedule, RouteSchedule.class},
                {R.id.ll_coachlocator, CoachLocator.class}, {R.id.ll_platformlocator, PlatformEnquiry.class},
                {R.id.ll_trainrescheduled, TrainRescheduled.class}, {R.id.ll_seatmap, SeatMap.class},
                {R.id.ll_nearest_station, NearestMetroStations.class}, {R.id.ll_railwayhelpline, RailwayHelpline.class},
                {R.id.ll_railway_wifi, RailwayWiFi.class}};
        for (Object[] card : cards) {
            // Each click's intent is taken off the queue before the next click, so every assertion
            // sees only the intent its own card started.
            homeView(main).findViewById((Integer) card[0]).performClick();
            assertEquals(((Class<?>) card[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        FragmentActivity main = home(null);
        // The menu is a list fragment in menu_fragment, separate from the home fragment in
        // frame_layout.
        ListView menu = ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment)).getListView();
        Class<?>[] screens = {TimeTable_Activity.class, LiveStatus.class, PnrStatus.class, TrainFare.class, FindTrain.class,
                SeatAvailablity.class, RouteSchedule.class, StationStatus.class, PlatformEnquiry.class, CoachLocator.class,
                Traincancelled_pager.class, TrainRescheduled.class, TrainDiverted.class, SeatMap.class, RefundBookTicket.class,
                MealCharge.class, AlarmActivity.class, RailBudget.class};
        // There are 19 entries: the 18 screens listed, at positions 0 to 17, plus one more at
        // position 18 that is checked separately.
        assertEquals(19, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Clicks with a null view; the position and the id are both i.
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Position 18 starts no activity class. It starts an ACTION_VIEW intent whose data is a
        // web page for app details.
        menu.performItemClick(null, 18, 18);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("http://play.google.com/store/apps/details?id="));
    }

    @Test
    public void languageAndThemeButtonsSaveAndRestart() {
        FragmentActivity main = home(null);
        homeView(main).findViewById(R.id.btn_theme_change).performClick();
        // In this dialog the negative button picks dark, and below it picks hi. press idles after
        // the click, so the save and the restart have already happened when the asserts run.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("dark", prefs().getString("theme", null));
        // The home finishes itself and starts a new one, and that new home must come up with the
        // dark background.
        assertTrue(main.isFinishing());
        assertEquals(0xFF121212, homeBackground(home(shadowOf(main).getNextStartedActivity())));

        // A new home is used for the language switch. The dark theme saved above is still in the
        // preferences within this test.
        FragmentActivity again = home(null);
        homeView(again).findViewById(R.id.btn_lang_change).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("hi", prefs().getString("lang", null));
        FragmentActivity hindi = home(shadowOf(again).getNextStartedActivity());
        // The timetable card label on the restarted home must be the Hindi text.
        assertEquals("समय सारणी", ((TextView) ((ViewGroup) homeView(hindi).findViewById(R.id.ll_timetable)).getChildAt(0)).getText().toString());
    }

    private static void press(AlertDialog dialog, int button) {
        // A dialog button's click may post work. Idling makes its effects visible before the
        // caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity started once the rate prompt's two days have passed. */
    private static FragmentActivity dueHome() {
        // Puts first_launch three days back, past the two days the prompt waits for: 3 * 24 * 60 *
        // 60 * 1000L = 259,200,000 ms. The L makes the product a long.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit()
                .putLong("first_launch", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).commit();
        return home(null);
    }

    /** The prompt shown since the given one, or null. */
    private static AlertDialog newPrompt(AlertDialog before) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Compares by identity. A prompt that has already been seen stays the latest dialog until
        // another is shown, so only a different object counts as new.
        return latest == before ? null : latest;
    }

    @Test
    public void ratePromptWhenDueAndItsRateAndLaterButtons() {
        // A first run with no first_launch stored shows no prompt.
        home(null);
        assertNull(newPrompt(null));

        FragmentActivity main = dueHome();
        AlertDialog prompt = newPrompt(null);
        // Negative is the later button. It finishes the screen and stores a positive
        // PREF_REMINDER_TIME in the default preferences, and the next plain home then shows no new
        // prompt.
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("PREF_REMINDER_TIME", 0) > 0);
        home(null);
        assertNull(newPrompt(prompt));

        main = dueHome();
        prompt = newPrompt(prompt);
        // Positive rates the app. It sets rate to false, opens a market: link for this package,
        // and after that even a due home shows no prompt.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("rate", true));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        dueHome();
        assertNull(newPrompt(prompt));
    }

    @Test
    public void ratePromptNoCloses() {
        FragmentActivity main = dueHome();
        AlertDialog prompt = newPrompt(null);
        // Neutral is the no button. It finishes the screen, and the next due start shows no
        // prompt.
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());
        dueHome();
        assertNull(newPrompt(prompt));
    }
}
