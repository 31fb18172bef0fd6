/*
 * Opens the helpline page in WebPage's web view; showPage runs after super.onCreate, which it
 * needs.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import com.dorlabex.livetrainstatus.app.R;

/** The railway's helpline page. */
public class RailwayHelpline extends WebPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from a string resource, so it follows the device language while the
		// address stays fixed.
		showPage(R.string.railway_helpline1, "https://railmadad.indianrailways.gov.in/");
	}
}
