package com.braravik.LearningCenter.studyRecord.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 复习笔记: 题目页与白板页的 ViewPager 适配器
 */
public class QusetionBoardFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public QusetionBoardFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
