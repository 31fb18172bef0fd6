/*
 * Runs one shared check against five link screens built and set up by Robolectric. After the main
 * looper idles the ad card must be gone, the copy control must put the displayed https link on the
 * clipboard, the screen's open control must start an ACTION_VIEW intent for that same link, and
 * the back control must finish the activity. The open control's id differs between screens, so
 * each test passes its own.
 */
package com.dorlabex.livetrainstatus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fensabex.railways.pnr.SeatAvailablity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each link screen: the ad card hides, Copy puts the link on the clipboard, Open views it, back finishes. */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {

    private void copyAndOpen(Class<? extends Activity> screen, int openId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Runs work posted during setup, such as hiding the ad card, before any visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.cv_native_ad).getVisibility());

        String link = ((TextView) activity.findViewById(R.id.link_text)).getText().toString();
        // The link doubles as the failure message, so an unexpected link is printed in the report.
        assertTrue(link, link.startsWith("https://"));
        activity.findViewById(R.id.copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Registers a resolvable activity for exactly this view intent, so the package manager can
        // resolve the intent the open control sends; the package and class names are arbitrary.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        activity.findViewById(openId).performClick();
        // Robolectric records the intent passed to startActivity instead of launching anything,
        // and this returns it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());

        activity.findViewById(R.id.back1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveTrainStatus() {
        copyAndOpen(LiveTrainMainActivity.class, R.id.opentext);
    }

    @Test
    public void pnrStatus() {
        copyAndOpen(PNRStatus.class, R.id.openlink);
    }

    @Test
    public void trainsBetweenStations() {
        copyAndOpen(TrainBtwStationActivity.class, R.id.opentext);
    }

    @Test
    public void liveStation() {
        copyAndOpen(LiveStationInfo.class, R.id.openlink);
    }

    @Test
    public void seatAvailability() {
        copyAndOpen(SeatAvailablity.class, R.id.opentext);
    }
}
