package com.fensabex.railways.pnr;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/** The screens' common base: the Up arrow that they show goes back. */
public class BaseActivity extends AppCompatActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow. It acts like the back key, so subclasses'
		// onBackPressed applies.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
