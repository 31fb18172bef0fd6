/*
 * Supplies pager pages by position, creating a new AlarmSetFragment for page 0 and a new
 * AlarmHistoryFragment for page 1. Positions past 1 return null, and the page count is whatever
 * the caller passes.
 */
package com.fensabex.railways.pnr;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class RoutePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
     int pageCount;

    public RoutePagerAdapter(FragmentManager fm , int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

   
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            	return new AlarmSetFragment();
            case 1:
                return new AlarmHistoryFragment();
            default:
                return null;
        }
    }
    
    @Override
    public int getCount() {
         return pageCount;
    }
}
