package com.braravik.LearningCenter.pulltorefresh;

/**
 * 可被 PullToRefreshLayoutUpDown 下拉刷新 / 上拉加载的内容视图
 */
public interface PullableView {

    /** 内容已在顶部, 可以下拉 */
    boolean canPullDown();

    /** 内容已在底部, 可以上拉 */
    boolean canPullUp();
}
