package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Ticket booking: credentials, journey, passengers (add, delete, tick) and the booking page's fill-in script. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** Clicks the view that shows this text (the screens' buttons have only an onClick). */
    static boolean click(View view, String text) {
        // Searches depth-first and stops at the first view that both matches and handles the
        // click. performClick is false for a view without a listener, so the search goes on past
        // it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Intent click(Activity activity, String text) {
        // Fails if no view shows the text; returns null if the click started nothing.
        assertTrue(text, click(activity.getWindow().getDecorView(), text));
        return shadowOf(activity).getNextStartedActivity();
    }

    static void addPassenger(ActivityController<SelectPessenger> list, String name, String gender) {
        // Gender is picked from a dialog list: item 0 for "Male", item 1 for anything else.
        AddPessanger add = Robolectric.buildActivity(AddPessanger.class, click(list.get(), "Add Passenger")).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText(name);
        ((EditText) add.findViewById(R.id.age)).setText("40");
        add.findViewById(R.id.gender).performClick();
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        genders.performItemClick(null, gender.equals("Male") ? 0 : 1, 0);
        ((EditText) add.findViewById(R.id.meal)).setText("Veg");
        ((EditText) add.findViewById(R.id.birth)).setText("LOWER");
        ((EditText) add.findViewById(R.id.senior)).setText("No");
        ((EditText) add.findViewById(R.id.cardtype)).setText("Passport");
        ((EditText) add.findViewById(R.id.idno)).setText("P" + name);
        click(add, "Save");
        assertTrue(add.isFinishing());
        // Pausing and resuming the list screen makes it show the passenger just saved.
        list.pause().resume();
    }

    static View row(SelectPessenger list, int position) {
        ListView rows = list.findViewById(R.id.list);
        // Builds a new row view rather than reading the one on screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    static List<String> names(SelectPessenger list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ListView) list.findViewById(R.id.list)).getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Records every script the booking page is given. */
    static class Page extends WebView {
        /**
         * loadUrl is overridden as well, so scripts passed either way are captured and none is
         * run.
         */
        final StringBuilder scripts = new StringBuilder();

        Page() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void loadUrl(String url) {
            scripts.append(url).append('\n');
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.append(script).append('\n');
        }
    }

    /**
     * A new page per call, so the result holds only the scripts for this URL.
     */
    static String finish(WebViewClient client, String url) {
        Page page = new Page();
        client.onPageFinished(page, url);
        return page.scripts.toString();
    }

    @Test
    public void bookWithTickedPassengers() throws Exception {
        BookTicket login = Robolectric.buildActivity(BookTicket.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("traveller");
        ((EditText) login.findViewById(R.id.password)).setText("it's secret");
        AddTrainDetails journey = Robolectric.buildActivity(AddTrainDetails.class, click(login, "Next")).setup().get();
        // The password must not be kept in the app's preferences under "password".
        assertFalse("password stored", login.getSharedPreferences("com.dorlabex.livetrainstatus.app", 0).contains("password"));

        AutoCompleteTextView train = journey.findViewById(R.id.train);
        // Train suggestions read "NAME - NUMBER".
        assertEquals("HOWRAH RAJDHANI EXPRESS - 12302", train.getAdapter().getItem(0));
        ((EditText) journey.findViewById(R.id.src)).setText("NEW DELHI - NDLS");
        ((EditText) journey.findViewById(R.id.dst)).setText("HOWRAH JN - HWH");
        train.setText("HOWRAH RAJDHANI EXPRESS - 12302");
        journey.findViewById(R.id.ETclass).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("THIRD AC", ((EditText) journey.findViewById(R.id.ETclass)).getText().toString());
        // The date is left at the value the screen fills in, and the script must carry it
        // unchanged.
        String date = ((EditText) journey.findViewById(R.id.date)).getText().toString();

        ActivityController<SelectPessenger> list = Robolectric.buildActivity(SelectPessenger.class, click(journey, "Next")).setup();
        addPassenger(list, "ASHA", "Female");
        addPassenger(list, "BIREN", "Male");
        addPassenger(list, "CHITRA", "Female");
        assertEquals(List.of("ASHA", "BIREN", "CHITRA"), names(list.get()));

        ((CheckBox) row(list.get(), 1).findViewById(R.id.chk)).setChecked(true);
        // Deletes BIREN (row 1) after ticking him; the dialog's positive button confirms.
        row(list.get(), 1).findViewById(R.id.cross).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ASHA", "CHITRA"), names(list.get()));
        // A freshly built list screen shows the same names, so the deletion has been stored.
        SelectPessenger reopened = Robolectric.buildActivity(SelectPessenger.class).setup().get();
        assertEquals(List.of("ASHA", "CHITRA"), names(reopened));

        addPassenger(list, "DEV", "Male");
        assertEquals(List.of("ASHA", "CHITRA", "DEV"), names(list.get()));
        ListView shown = list.get().findViewById(R.id.list);
        // Lets the ListView lay out its rows; getChildAt returns only laid-out children.
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks ASHA (child 0) and DEV (child 2) on the visible rows.
        shown.getChildAt(0).findViewById(R.id.chk).performClick();
        shown.getChildAt(2).findViewById(R.id.chk).performClick();
        list.get().findViewById(R.id.submit).performClick();
        assertEquals(BookTicketResult.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        // Returning from the booking screen, then deleting ASHA at child 0, moves CHITRA into that
        // slot. CHITRA must show unticked and DEV ticked, so ticks follow the passenger, not the
        // position.
        list.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        shown.getChildAt(0).findViewById(R.id.cross).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.getChildCount());
        assertFalse("CHITRA shown ticked", ((CheckBox) shown.getChildAt(0).findViewById(R.id.chk)).isChecked());
        assertTrue("DEV shown unticked", ((CheckBox) shown.getChildAt(1).findViewById(R.id.chk)).isChecked());
        // This submit books only DEV.
        list.get().findViewById(R.id.submit).performClick();
        Intent book = shadowOf(list.get()).getNextStartedActivity();

        BookTicketResult result = Robolectric.buildActivity(BookTicketResult.class, book).setup().get();
        WebView web = result.findViewById(R.id.webView1);
        // The booking page opens at login first.
        assertEquals("https://www.irctc.co.in/eticketing/loginHome.jsf", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        String login1 = finish(client, "https://www.irctc.co.in/eticketing/loginHome.jsf");
        assertTrue(login1, login1.contains("getElementById('usernameId').value = 'traveller'"));
        // The apostrophe in the password is escaped as \' inside the script's quoted string.
        assertTrue(login1, login1.contains("value='it\\'s secret'"));

        String home = finish(client, "https://www.irctc.co.in/eticketing/home");
        assertTrue(home, home.contains("getElementById('qbform:fromStation').value = 'NEW DELHI - NDLS'"));
        assertTrue(home, home.contains("getElementById('qbform:toStation').value = 'HOWRAH JN - HWH'"));
        // The expected train number has a leading space: ' 12302'.
        assertTrue(home, home.contains("getElementById('qbform:trainNUmber').value = ' 12302'"));
        assertTrue(home, home.contains("getElementById('qbform:qbJrnyDateInputDate').value = '" + date + "'"));
        assertTrue(home, home.contains("var val = '3A'"));
        // The quota is always GN here.
        assertTrue(home, home.contains("var val = 'GN'"));

        String passengers = finish(client, "https://www.irctc.co.in/eticketing/mainpage.jsf");
        assertTrue(passengers, passengers.contains("value = 'DEV'"));
        // DEV is the only passenger sent, so he fills slot 0. His ID number is "P" + name, and the
        // card type is sent upper-case, "PASSPORT".
        assertTrue(passengers, passengers.contains("psdetail:0:idCardNumber').value = 'PDEV'"));
        assertTrue(passengers, passengers.contains("var val = 'PASSPORT'"));
        // Unticked passengers must not appear, and no second slot may be filled.
        assertFalse(passengers, passengers.contains("ASHA") || passengers.contains("CHITRA") || passengers.contains("psdetail:1:"));
        // Gender and meal are set by index, so each index is checked against the option values of
        // the page's own select: DEV is Male, so "M"; Veg gives "V".
        Document page = Jsoup.connect("https://www.irctc.co.in/eticketing/mainpage.jsf").get();
        assertEquals("M", chosen(page, passengers, "addPassengerForm:psdetail:0:psgnGender"));
        assertEquals("V", chosen(page, passengers, "addPassengerForm:psdetail:0:foodChoice"));
    }

    /** The value of the option that the fill-in script picks by index in the booking page's select. */
    static String chosen(Document page, String scripts, String id) {
        // Takes the digits N from "<id>').selectedIndex = 'N'"; the id is quoted so that any
        // character in it matches literally.
        Matcher index = Pattern.compile(Pattern.quote(id + "').selectedIndex = '") + "(\\d+)'").matcher(scripts);
        assertTrue(id, index.find());
        // The index counts every option in the select, in document order.
        return page.getElementById(id).select("option").get(Integer.parseInt(index.group(1))).val();
    }

    @Test
    public void incompleteChoicesGoNowhere() {
        // A source not in "NAME - CODE" form keeps Next from starting anything.
        AddTrainDetails journey = Robolectric.buildActivity(AddTrainDetails.class).setup().get();
        ((EditText) journey.findViewById(R.id.src)).setText("NDLS");
        ((EditText) journey.findViewById(R.id.dst)).setText("HOWRAH JN - HWH");
        ((EditText) journey.findViewById(R.id.train)).setText("HOWRAH RAJDHANI EXPRESS - 12302");
        assertNull(click(journey, "Next"));

        SelectPessenger list = Robolectric.buildActivity(SelectPessenger.class).setup().get();
        // With no passengers, submit starts nothing.
        list.findViewById(R.id.submit).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        // A counted passenger with no stored entry, as AddPessanger leaves one when saving fails.
        list.getSharedPreferences("com.dorlabex.livetrainstatus.app", 0).edit().putInt("passenger_count", 1).commit();
        // A count of 1 with no stored entry must also start nothing, and must not crash.
        SelectPessenger unreadable = Robolectric.buildActivity(SelectPessenger.class).setup().get();
        unreadable.findViewById(R.id.submit).performClick();
        assertNull(shadowOf(unreadable).getNextStartedActivity());
    }
}
