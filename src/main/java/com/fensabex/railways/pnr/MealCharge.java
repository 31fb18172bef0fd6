/*
 * Shows a remote PDF of catering charges inside a WebView, loaded through an online document
 * viewer page. A loading indicator is shown after loadUrl and hidden when PdfWebViewClient reports
 * that the page has finished. Back first steps back through the WebView's history, and only with
 * no history left does it close the activity with RESULT_OK.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorlabex.livetrainstatus.app.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MealCharge extends BaseActivity{

	WebView webView;
	
	AVLoadingIndicatorView loadingIndicator;
	
	@Override
	public void onBackPressed() {
		// Back moves through pages opened inside the viewer before it leaves the activity.
		if( webView.canGoBack() )
			webView.goBack();
		else
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.webview);
		
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        ActionBar actionbar = getSupportActionBar();
	        actionbar.setDisplayHomeAsUpEnabled(true);
	        actionbar.setDisplayShowHomeEnabled(true);
	        actionbar.setTitle(getResources().getString(R.string.catering_charges));
        
        // Any failure while setting up the views is caught and ignored, leaving the screen as far
        // as setup got.
        try
        {
	 		webView = (WebView) findViewById(R.id.webView1);
	 		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
	 		
	 		// Set client.....for progress bar
	 		webView.setWebViewClient(new PdfWebViewClient());
	 		
	 		// Overview mode with a wide viewport fits the page to the screen width, and the zoom
	 		// settings let the user enlarge it.
	 		webView.getSettings().setLoadWithOverviewMode(true);
	 		webView.getSettings().setUseWideViewPort(true);
	 		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	 		webView.setScrollbarFadingEnabled(false);		 		
	 		webView.getSettings().setSupportZoom(true);
	 		webView.getSettings().setBuiltInZoomControls(true);
	 		
	 		WebSettings webSettings = webView.getSettings();
	 		webSettings.setJavaScriptEnabled(true);
	 		webView.loadUrl("http://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");		
	
	 		// Made visible only after the load starts; PdfWebViewClient.onPageFinished hides it
	 		// again.
	 		loadingIndicator.setVisibility(View.VISIBLE);
        }
        catch( Exception ex )
        {
        	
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
	 * Setting any WebViewClient keeps link navigation inside this WebView; this one also hides the
	 * indicator whenever a page finishes loading.
	 */
	private class PdfWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			loadingIndicator.setVisibility(View.GONE);
		}
		
		
    }
	
}
