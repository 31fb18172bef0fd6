/*
 * Hosts a two-tab screen of fragments in a ViewPager, a schedule list and a route map, with a
 * TabLayout above it. onCreate sets up the toolbar, then setupPager builds a SectionsAdapter and
 * attaches it, and only after that are the tabs bound to the pager. The tabs take their labels
 * from the adapter's getPageTitle, so the adapter must already be set when setupWithViewPager
 * runs.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;
import java.util.List;

public class RouteResult extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * The order of the addFragment calls fixes the tab order: position 0 is the list and position
     * 1 is the map.
     */
    private void setupPager(ViewPager pgrView) {

        SectionsAdapter myAdpt = new SectionsAdapter(getSupportFragmentManager());
        myAdpt.addFragment(new TrainScheduleFragment(),getResources().getString(R.string.list));
        myAdpt.addFragment(new RouteMapFragment(),getResources().getString(R.string.map));
        pgrView.setAdapter(myAdpt);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routeresult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.route_details));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);

        // setupWithViewPager reads the tab count and titles from the pager's adapter, which is why
        // this follows setupPager.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps two parallel lists in which fragments[i] belongs to titles[i]; addFragment is their
     * only writer and appends to both, so they always have the same length.
     */
    class SectionsAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        //fragments List
        private final List<Fragment> fragments = new ArrayList<>();
        //tabs titles as List
        private final List<String> titles = new ArrayList<>();

        public SectionsAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            // The position runs from 0 to getCount() - 1, which here is 0 or 1.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // add fragment method to outside
        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
