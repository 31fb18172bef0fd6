/*
 * Shows a refund-rules PDF inside a WebView through an online document viewer, with a loading
 * spinner that stays up until loading finishes. onCreate sets up the toolbar, configures the
 * WebView for zooming and a wide viewport, installs PageFinishedClient and then starts the load.
 * PageFinishedClient hides the shared progressBar when a page finishes. Back first moves through
 * the WebView's history and finishes the activity only when there is nothing left to go back to.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

public class RefundBookTicket extends BaseActivity {
	WebView webView;
	AVLoadingIndicatorView progressBar;

	@Override
	public void onBackPressed() {

		// Back presses are spent on pages opened inside the WebView first; RESULT_OK is returned
		// to the caller only once that history is exhausted.
		if (webView.canGoBack())
			webView.goBack();
		else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle(getResources()
				.getString(R.string.book_ticket));

		// Any exception during view lookup or setup is swallowed, so the screen stays up with no
		// content loaded.
		try {

			webView = (WebView) findViewById(R.id.webView1);
			progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

			// The client is installed before loadUrl so that onPageFinished fires for this first
			// load and hides the spinner.
			webView.setWebViewClient(new PageFinishedClient());
			webView.setInitialScale(21001);

			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);

			webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");

			// The spinner is shown only after the load starts, and PageFinishedClient is what
			// hides it again.
			progressBar.setVisibility(WebView.VISIBLE);

		} catch (Exception ex) {
		}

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

	/**
	 * onPageFinished can fire again for later navigations inside the view; each call just hides
	 * the progressBar field that onCreate assigned.
	 */
	private class PageFinishedClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			progressBar.setVisibility(WebView.GONE);
		}
	}

}
