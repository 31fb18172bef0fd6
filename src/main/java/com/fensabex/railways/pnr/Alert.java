/*
 * Shows a news web page in a WebView under a toolbar with an up button, and shows how far the page
 * has loaded on a progress bar. onCreate sets up the view and starts the load.
 * ProgressChromeClient then passes each progress value to updateProgress, which hides the bar at
 * 100. PageLoadClient keeps every link the user follows inside the same WebView.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;

public class Alert extends BaseActivity {

    private ProgressBar progressBar;
    WebView webView;

    /**
     * Receives values from 0 to 100 from ProgressChromeClient. At exactly 100 the bar is hidden,
     * and no code here shows it again, so later page loads in this view show no progress.
     */
    public void updateProgress(final int progressValue) {

        if(progressValue == 100) {
            progressBar.setVisibility(View.GONE);
        }
        progressBar.setProgress(progressValue);
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        // setSupportActionBar must run first so that the calls below set up this toolbar.
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.alert_news));

        try {

            webView = (WebView) findViewById(R.id.webView1);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            // Matches the 0–100 scale that WebChromeClient reports, so 100 fills the bar.
            progressBar.setMax(100);

            // Both clients are inner classes, so they can call this activity's updateProgress
            // directly.
            webView.setWebChromeClient(new ProgressChromeClient());
            webView.setWebViewClient(new PageLoadClient());
            webView.setInitialScale(1);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadUrl("http://www.publisher.example/railway/news/index.html");
            // Starts the bar empty for the load just begun; the progress callbacks then overwrite
            // it as the page arrives.
            progressBar.setProgress(0);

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

    private class PageLoadClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }

    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    }
}
