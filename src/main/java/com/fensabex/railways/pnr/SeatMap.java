/*
 * Shows the seat map page through WebPage, titled from a string resource, after the base setup.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import com.dorlabex.livetrainstatus.app.R;

/** The coach seat maps. */
public class SeatMap extends WebPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.string.seat_map1, "https://www.indianrail.gov.in/");
	}
}
