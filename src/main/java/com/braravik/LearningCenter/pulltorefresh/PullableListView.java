/*
 * Tells a pull-to-refresh container whether this list is at its top or bottom edge, by comparing
 * the first or last visible child with the list's padded bounds.
 */
package com.braravik.LearningCenter.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView: 滚到顶部时可下拉, 最后一行完全露出时可上拉
 */
public class PullableListView extends ListView implements PullableView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // With no items or no laid-out children, the list counts as at the top, so pulling down is
        // allowed.
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        // Both conditions are needed: the first adapter item must be showing, and its top must not
        // be scrolled above the top padding.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        // With nothing to show there is no bottom to reach, so pulling up is refused.
        if (getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last child must end at or above the bottom padding, which means the final row is
        // fully visible.
        return last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
