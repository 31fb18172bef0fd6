package com.fensabex.railways.pnr;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * A screen that shows one web page under its toolbar, in the pattern of MealCharge: the
 * indicator shows until the page has loaded, and back moves through the page history first.
 */
public class WebPage extends BaseActivity {

	WebView webView;

	AVLoadingIndicatorView loadingIndicator;

	/**
	 * title is a string resource id. Call this from onCreate after super.onCreate, since it sets
	 * the content view.
	 */
	protected void showPage(int title, String url) {
		setContentView(R.layout.webview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(getResources().getString(title));

		webView = (WebView) findViewById(R.id.webView1);
		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This fires for every finished page, including back navigation, and only hides
				// the indicator.
				loadingIndicator.setVisibility(View.GONE);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// Loading is asynchronous, so showing the indicator after loadUrl still comes before
		// onPageFinished.
		loadingIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// webView is set only by showPage, so every subclass must call it before back can be
		// pressed.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
