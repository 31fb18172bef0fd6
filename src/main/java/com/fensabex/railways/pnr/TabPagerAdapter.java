/*
 * Backs a tabbed pager with fragments and tab titles kept in two parallel lists. addFragment
 * appends to both together, so one position names the same page in each. getCount follows the
 * fragment list, and every position must be below it.
 */
package com.fensabex.railways.pnr;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

    @Override
    public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	public void addFragment(Fragment frag, String title) {
		fragments.add(frag);
		titles.add(title);
	}

    @Override
    public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
