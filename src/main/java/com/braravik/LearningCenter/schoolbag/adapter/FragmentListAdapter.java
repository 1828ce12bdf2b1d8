/*
 * Serves the given Fragments as ViewPager pages, one per list entry in list order.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：每页一个给定的 Fragment，按列表顺序。
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list, not a copy, so the page count follows changes to that list.
     */
    private List<? extends Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, and getItem is then never called.
        return fragments == null ? 0 : fragments.size();
    }
}
