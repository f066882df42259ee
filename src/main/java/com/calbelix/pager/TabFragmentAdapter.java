package com.calbelix.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are parallel lists: entry i of each belongs to page i.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabFragmentAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Fragment for the given page
    @Override
    public Fragment getItem(final int position) {
        return this.fragments.get(position);
    }

    // Number of pages
    @Override
    public int getCount() {
        return this.fragments.size();
    }

    public void addFragment(final Fragment fragment, final String title) {
        // Appending to both keeps the lists the same length, so getPageTitle(position) stays within
        // titles for every valid page.
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    // Title of the given page
    @Override
    public CharSequence getPageTitle(final int position) {
        return this.titles.get(position);
    }

    public void clear() {
        // Both lists are emptied together for the same reason.
        fragments.clear();
        titles.clear();
    }
}
