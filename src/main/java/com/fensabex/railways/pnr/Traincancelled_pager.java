/*
 * Hosts two tabs of cancelled-train lists, FullyCancelledFragment under "Fully" and
 * TrainCancellationFragment under "Partially", in a ViewPager linked to a TabLayout. onCreate sets
 * up the toolbar and builds the pager adapter, then attaches the tabs and sets their starting
 * icons, because the tabs must exist before icons can be set. While paging, the tab at the current
 * position gets the white rail icon and the other tab gets the plain one.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorlabex.livetrainstatus.app.R;

public class Traincancelled_pager extends BaseActivity 
{

	public ViewPager viewPager;
	private TabLayout tabLayout;

	/**
	 * Indexed by tab position; the plain icon marks the tab that is not shown.
	 */
	private int[] railIcons = {

			R.drawable.rail,
			R.drawable.rail,


	};
	/**
	 * White variants mark the tab currently shown.
	 */
	private int[] railWhiteIcons = {

			R.drawable.railwhite,
			R.drawable.railwhite,

	};
	/**
	 * Fragment order fixes tab order: index 0 is fully cancelled and index 1 is partially
	 * cancelled.
	 */
	private void setupPagerAdapter(ViewPager viewPager)
	{

		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(
				getSupportFragmentManager());

		tabPagerAdapter.addFragment(new FullyCancelledFragment(),"Fully");
		tabPagerAdapter.addFragment(new TrainCancellationFragment(),"Partially");
		viewPager.setAdapter(tabPagerAdapter);


	}

	/**
	 * Starting state: tab 0 is the page shown, so it gets the white icon.
	 */
	private void updateTabIcons()
	{

		tabLayout.getTabAt(0).setIcon(railWhiteIcons[0]);
		tabLayout.getTabAt(1).setIcon(railIcons[1]);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traincancelled_pager);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.primary_dark));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setTitle(getResources().getString(
				R.string.train_cancelled1));

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);



		viewPager = (ViewPager) findViewById(R.id.viewpager);

		setupPagerAdapter(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {


			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// position is the leftmost visible page, so while swiping from the first page to
				// the second, tab 0 stays highlighted until the second page is fully in view.
				if(position==0)
				{
					tabLayout.getTabAt(1).setIcon(railIcons[1]);
					tabLayout.getTabAt(0).setIcon(railWhiteIcons[0]);

				}
				else if(position==1)
				{

					tabLayout.getTabAt(1).setIcon(railWhiteIcons[1]);
					tabLayout.getTabAt(0).setIcon(railIcons[0]);

				}



			}

			@Override
			public void onPageSelected(int position) {


			}
		});

		// setupWithViewPager creates the tabs from the adapter's titles, so it must run before
		// updateTabIcons reads them.
		tabLayout = (TabLayout) findViewById(R.id.indicator2);
		tabLayout.setupWithViewPager(viewPager);

		updateTabIcons();
	}
}
