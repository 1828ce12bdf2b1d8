package com.braravik.LearningCenter.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页适配器, 每页一个 Fragment
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> pages;

    public GuidePagerAdapter(FragmentManager fm, List<? extends Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
