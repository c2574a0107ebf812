/*
 * Adapts a caller-supplied fragment list and title array to a ViewPager; the page count comes from
 * the list alone, so both must line up index by index.
 */
package com.mivovex.creativebutton.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments; the title of page i (shown by PagerSlidingTabStrip) is
 * titles[i].
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Needs at least as many entries as fragments, or getPageTitle throws
     * ArrayIndexOutOfBoundsException for the later pages.
     */
    private String[] titles;
    private List<Fragment> fragments;

    public FragmentViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
