/*
 * Robolectric tests that open each web-page screen and check three things: the action bar title,
 * the URL its WebView loads, and that the progress bar shows until the page finishes and then
 * hides. All screen checks go through loads. The last test also fetches the four pages those
 * screens point at over HTTP with Jsoup, checking each one's status and h1 heading.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlabex.livetrainstatus.app.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page screens: each loads its page under its title; the spinner goes once the page is in. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * setup() takes the activity through create, start and resume, so by now onCreate has set the
     * title and begun loading the page. No network is touched, because the shadow WebView only
     * records the URL.
     */
    private void loads(Class<? extends AppCompatActivity> screen, String title, String url) {
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        WebView web = activity.findViewById(R.id.webView1);
        // Robolectric's shadow WebView loads nothing itself, so getLastLoadedUrl returns exactly
        // the string the screen passed to loadUrl.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View spinner = activity.findViewById(R.id.progressBar1);
        // The spinner must still be visible here, since no page-finished callback has run yet.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // This only arms the shadow, so the client callbacks fire on the next loadUrl; the
        // repeated loadUrl below is what actually triggers the page-started and page-finished
        // callbacks.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        // Runs any work the callbacks posted to the main thread, so the spinner's visibility is
        // settled before the last check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void refundRules() {
        loads(RefundBookTicket.class, "Book Ticket",
                "https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
    }

    @Test
    public void mealCharges() {
        loads(MealCharge.class, "Catering Charges",
                "http://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");
    }

    @Test
    public void news() {
        loads(Alert.class, "Railway News", "http://www.publisher.example/railway/news/index.html");
    }

    @Test
    public void seatMapHelplineWiFiAndBudget() throws Exception {
        loads(SeatMap.class, "Seat Map", "https://www.indianrail.gov.in/");
        loads(RailwayHelpline.class, "Railway Helpline", "https://railmadad.indianrailways.gov.in/");
        loads(RailwayWiFi.class, "Railway WiFi", "https://www.railwire.co.in/");
        loads(RailBudget.class, "Rail Budget", "https://indianrailways.gov.in/railwayboard/");
        // Each answers call fetches the same URL its screen loaded above.
        answers("https://www.indianrail.gov.in/", "Seat map");
        answers("https://railmadad.indianrailways.gov.in/", "Railway helpline");
        answers("https://www.railwire.co.in/", "Railway WiFi stations");
        answers("https://indianrailways.gov.in/railwayboard/", "Rail budget");
    }

    /** The stand-in server answers the page with 200 and its heading. */
    private static void answers(String url, String heading) throws Exception {
        Connection.Response page = Jsoup.connect(url).execute();
        // The URL is the assertion message, so a failure names the page that broke.
        assertEquals(url, 200, page.statusCode());
        assertEquals(url, heading, page.parse().select("h1").text());
    }
}
