/*
 * Opens the ticket booking site in a WebView and, when each known page finishes loading, injects
 * JavaScript that fills in that page's forms from stored data. The login page gets the username
 * from shared preferences and the in-memory password from BookTicket. The home page gets the
 * journey details saved under the Irctc_ keys. The passenger page gets one row for each entry in
 * the passengers list passed in the launching intent. Text values pass through escapeJs before
 * they are placed inside single-quoted script strings.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTicketResult extends BaseActivity {

    WebView webView;
    AVLoadingIndicatorView progressIndicator;
    SharedPreferences prefs;
    /**
     * Each inner list is one passenger, read by position: 1 name, 2 age, 3 gender, 4 food choice,
     * 5 berth label, 6 concession yes/no, 7 ID card type label, 8 ID card number. Position 0 is
     * not read here.
     */
    ArrayList<ArrayList<String>> passengers = new ArrayList<ArrayList<String>>();


    @Override
    public void onBackPressed() {

        // Back first goes back through the WebView's own history, so the user steps back through
        // site pages before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));

        prefs = getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

        try {

            // Expects a bundle extra "BUNDLE" holding the list under the key "pessenger". If
            // reading it throws, the list keeps its empty initial value.
            passengers = (ArrayList<ArrayList<String>>) getIntent().getBundleExtra("BUNDLE").getSerializable("pessenger");

        } catch (Exception e) {}

        try {

            webView = (WebView) findViewById(R.id.webView1);
            progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
            webView.setWebViewClient(new IrctcPageClient());
            webView.setInitialScale(21001);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");
            // Shown while the first page loads; IrctcPageClient hides it each time a page
            // finishes.
            progressIndicator.setVisibility(View.VISIBLE);

        } catch (Exception e) {}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, it's becomes it\'s, and a line break becomes the two
        // characters \n, which keeps the value inside one string literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    private class IrctcPageClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            progressIndicator.setVisibility(View.GONE);
            if (url.equals("https://www.irctc.co.in/eticketing/loginHome.jsf")) {

                // Fills in the username and password inputs, then moves focus to the captcha field
                // for the user to type.
                String arg = "javascript:document.getElementById('usernameId').value = '" + escapeJs(prefs.getString("username", "")) + "';" +
                    "document.getElementsByClassName('loginPassword')[0].value='" + escapeJs(BookTicket.loginPassword) + "';" +
                        "document.getElementsByName('j_captcha')[0].focus();";
                // evaluateJavascript exists from API 19. Older versions run the same javascript:
                // URL through loadUrl. The result callback does nothing with the value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // In KitKat+ you should use the evaluateJavascript method
                    view.evaluateJavascript(arg, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {}
                    });
                } else {
                    // For pre-KitKat+ you should use loadUrl("javascript:<JS code here>");
                    view.loadUrl(arg);
                }
            }
            if (url.equals("https://www.irctc.co.in/eticketing/home")) {

                // Fills in the regular journey form. The calls below then switch the tab headers
                // and panels so the quick-book tab shows as active and the journey tab's panel is
                // hidden.
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:fromStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_source", ""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:toStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_dest", ""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:journeyDateInputDate').value = '%s'})()", escapeJs(prefs.getString("Irctc_date", ""))));

                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:inactive').style = '%s'})()", "display: table-cell;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:active').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:disabled').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:inactive').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:active').style = '%s'})()", "display: table-cell;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:disabled').style = '%s'})()", "display: none;"));

                String trainno = prefs.getString("Irctc_trainno", "");

                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab').style = '%s'})()", "display: block;"));
                // Keeps only the text after the last hyphen of the saved train entry;
                // "EXPRESS-12345" gives "12345". A value with no hyphen is used whole, because
                // lastIndexOf returns -1 and the start becomes 0.
                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:trainNUmber').value = '%s'})()", escapeJs(trainno.substring(trainno.lastIndexOf("-") + 1, trainno.length()))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:fromStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_source", ""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:toStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_dest", ""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:qbJrnyDateInputDate').value = '%s'})()", escapeJs(prefs.getString("Irctc_date", ""))));

                // Selects the option whose value equals the saved class code. The script sets
                // index 0 first, so an empty or unmatched value leaves the first option selected.
                // The quota script below works the same way.
                String classS = "javascript:(function(){ var sel = document.getElementById('qbform:class'); var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()";
                view.loadUrl(String.format(classS, escapeJs(prefs.getString("Irctc_class", ""))));
                String quotaS = "javascript:(function(){var sel = document.getElementById('qbform:quota'); var val = '%s'; sel.selectedIndex = 0;for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()";
                view.loadUrl(String.format(quotaS, escapeJs(prefs.getString("Irctc_quota", ""))));

            }
            if (url.equals("https://www.irctc.co.in/eticketing/mainpage.jsf")) {

                // Maps the berth and ID card labels stored for each passenger to the option values
                // the site's select lists use; "SIDE LOWER" becomes "SL" and "Passport" becomes
                // "PASSPORT". A label not in a map gives null, which String.format writes as the
                // text null. No option matches that, so index 0 stays selected.
                HashMap<String, String> berth = new HashMap<String, String>();
                berth.put("LOWER", "LB");
                berth.put("MIDDLE", "MB");
                berth.put("UPPER", "UB");
                berth.put("SIDE LOWER", "SL");
                berth.put("SIDE UPPER", "SU");

                HashMap<String, String> idcard = new HashMap<String, String>();
                idcard.put("Select ID Card Type", "NULL_IDCARD");
                idcard.put("Driving Licence", "DRIVING_LICENSE");
                idcard.put("Passport", "PASSPORT");
                idcard.put("PAN Card", "PANCARD");
                idcard.put("Voter ID-Card", "VOTER_ICARD");
                idcard.put("Govt Issued ID-Card", "GOVT_ICARD");
                idcard.put("Student ID-Card", "STUDENT_ICARD");
                idcard.put("Bank Passbook", "BANK_PASSBOOK");
                idcard.put("Credit card with Photo", "CREDIT_CARD");
                idcard.put("Aadhaar ID", "UNIQUE_ICARD");

                // Row i of the passengers list fills row i of the site's passenger form, using
                // element ids that contain the index, such as addPassengerForm:psdetail:0:psgnAge
                // for the first passenger.
                for (int i = 0; i < passengers.size(); i++) {

                    // Takes the name attribute of the i-th element with the psgn-name class and
                    // looks that value up as an element id.
                    view.loadUrl(String.format("javascript:(function(){var prop = %s; document.getElementById(prop).value = '%s'})()",
                            String.format("document.getElementsByClassName('input-style1 psgn-name')[%d].name", i), escapeJs(passengers.get(i).get(1))));
                    view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnAge').value = '%s'})()", i, escapeJs(passengers.get(i).get(2))));
                    // Gender maps to option index 2 for Male, 1 for Female and 3 for anything
                    // else. The next line maps food choice Veg to 1 and any other value to 2. Both
                    // comparisons ignore case.
                    view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, passengers.get(i).get(3).equalsIgnoreCase("Male") ? 2 : (passengers.get(i).get(3).equalsIgnoreCase("Female") ? 1: 3)));
                    view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i, passengers.get(i).get(4).equalsIgnoreCase("Veg") ? 1 : 2));

                    String berthS = "javascript:(function(){var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i;break;}}})()";
                    view.loadUrl(String.format(berthS, String.format("document.getElementById('addPassengerForm:psdetail:%d:berthChoice')", i), berth.get(passengers.get(i).get(5))));

                    // The concession box is checked only when the stored value is "yes" in any
                    // letter case.
                    view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i, passengers.get(i).get(6).equalsIgnoreCase("yes") ? "true" : "false"));

                    String idCardTypeS = "javascript:(function () {var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) {if(sel.options[i].value === val) {sel.selectedIndex = i; break;}}})()";
                    view.loadUrl(String.format(idCardTypeS, String.format("document.getElementById('addPassengerForm:psdetail:%d:idCardType')", i), idcard.get(passengers.get(i).get(7))));

                    view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:idCardNumber').value = '%s'})()", i, escapeJs(passengers.get(i).get(8))));
                }
            }

        }

    }
}
