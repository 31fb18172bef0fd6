/*
 * Shows the station WiFi page through WebPage, titled from a string resource, after the base
 * setup.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import com.dorlabex.livetrainstatus.app.R;

/** The railway station WiFi page. */
public class RailwayWiFi extends WebPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.string.railway_wifi1, "https://www.railwire.co.in/");
	}
}
