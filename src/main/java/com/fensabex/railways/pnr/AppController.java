/*
 * Application subclass that exposes itself through a static instance and sets up app-wide
 * networking and analytics when the process starts. It builds one shared Volley request queue on
 * first use, initialises AndroidNetworking on an OkHttp client that follows redirects, and creates
 * the tracker that getTracker returns.
 */
package com.fensabex.railways.pnr;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import okhttp3.OkHttpClient;

public class AppController extends Application {

	private RequestQueue requestQueue;

	private static AppController instance;
	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	public static synchronized AppController getInstance() {
		return instance;
	}

	public static Tracker getTracker() {return tracker; }

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The cache limit 10 * 1024 * 1024 is 10,485,760 bytes in the app cache directory.
			// start() launches the queue's dispatchers, so added requests run.
			requestQueue = new RequestQueue(new DiskBasedCache(getApplicationContext().getCacheDir(), 10 * 1024 * 1024), new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to "AppController", so every queued request has a tag by
		// which it can be cancelled as a group.
		req.setTag(TextUtils.isEmpty(tag) ? "AppController" : tag);
		getRequestQueue().add(req);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files can be loaded before any other
		// startup code runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {

			// Set first so that getInstance returns this object even if the setup below throws.
			instance = this;

			OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			builder.followRedirects(true);
			AndroidNetworking.initialize(getApplicationContext(), builder.build());

			// Initialize third party analytics tracker
			analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("UA-XXXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);

		} catch (Exception e) {}

	}

}
