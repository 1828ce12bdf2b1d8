package com.braravik.LearningCenter.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 将能否下拉、上拉的判断交给第一个子视图
 */
public class CanPullLayout extends RelativeLayout implements
		PullableView {

	public CanPullLayout(Context context) {
		super(context);
	}

	public CanPullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanPullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean canPullDown() {
		return ((PullableView)getChildAt(0)).canPullDown();
	}

	@Override
	public boolean canPullUp() {
		return ((PullableView)getChildAt(0)).canPullUp();
	}

}
