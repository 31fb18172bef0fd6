/*
 * Opens the rail budget page in WebPage's web view under a translated title, after the activity's
 * own setup.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import com.dorlabex.livetrainstatus.app.R;

/** The rail budget page. */
public class RailBudget extends WebPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showPage needs super.onCreate to have run first, since it sets the layout and the
		// toolbar.
		showPage(R.string.rail_budget1, "https://indianrailways.gov.in/railwayboard/");
	}
}
