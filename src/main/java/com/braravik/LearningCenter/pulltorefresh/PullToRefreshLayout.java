/*
 * Lets the user drag a scrollable child down from its top to reveal a status header and trigger a
 * refresh. Interception starts a drag once the finger moves down past the slop with the content at
 * its top. onTouchEvent then turns movement into pullDistance, which applyDistance uses to shift
 * the header and the content. Releasing past the threshold calls the listener. refreshFinish shows
 * a result, and the animation back to zero restores the start state.
 */
package com.braravik.LearningCenter.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

/**
 * 下拉刷新布局: 包住一个可滚动的子视图(如 ListView), 子视图滚到顶部后继续下拉,
 * 拉过头部高度松手即刷新; 刷新结束由调用方 refreshFinish(SUCCEED|FAIL) 通知.
 */
public class PullToRefreshLayout extends FrameLayout {

    /**
     * Result codes for refreshFinish; any value other than SUCCEED shows the fail text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * STATE_DONE lasts from refreshFinish until the return animation reaches zero; no new drag
     * starts during it or during refreshing.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener onRefreshListener;
    private TextView headerView;
    private int state = STATE_INIT;
    private float pullDistance;
    private int refreshDistance;
    private int touchSlop;
    private float downY, lastY;
    private boolean dragging;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 60 dp is both the header height and the pull needed to refresh, for example 120 px at
        // density 2.
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.parseColor("#797979"));
        headerView.setText(R.string.ptr_layout_pull);
        // The header is added in the constructor, so it precedes any children inflated from
        // layout.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance, Gravity.TOP));
        applyDistance();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 结束刷新
     *
     * @param result SUCCEED / FAIL
     */
    public void refreshFinish(int result) {
        // A call when nothing is showing only resets the state, so callers may call it after any
        // load.
        if (state != STATE_REFRESHING && pullDistance == 0) {
            // 未显示头部(例如首次加载), 无需提示
            state = STATE_INIT;
            return;
        }
        state = STATE_DONE;
        headerView.setText(result == SUCCEED ? R.string.ptr_layout_succeed : R.string.ptr_layout_fail);
        // The result text shows for 800 ms before the header slides away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, 800);
    }

    private View getContentView() {
        // With several non-header children, the last one is the one checked and moved.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** 内容能否继续向上滚动(即没到顶部) */
    private boolean canContentScrollUp() {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (content instanceof AbsListView) {
            AbsListView listView = (AbsListView) content;
            // An empty list counts as being at its top, so it can still be pulled.
            return listView.getChildCount() > 0
                    && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
        return content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev.getY())) {
                    return true;
                }
                break;
        }
        // Once dragging is true, every later event of the gesture is taken from the child.
        return dragging;
    }

    private boolean startDragIfNeeded(float y) {
        if (!dragging && state != STATE_REFRESHING && state != STATE_DONE
                && y - downY > touchSlop && !canContentScrollUp()) {
            dragging = true;
            // Resetting lastY here keeps the slop distance from being added to the pull, and
            // cancelling hands pullDistance back to the finger.
            lastY = y;
            if (animator != null) {
                animator.cancel();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Claiming DOWN keeps the rest of the gesture coming here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!startDragIfNeeded(event.getY())) {
                    return true;
                }
                // 阻尼: 手指移动距离的一半
                pullDistance = Math.max(0, Math.min(getHeight(), pullDistance + (event.getY() - lastY) / 2));
                lastY = event.getY();
                // With a 120 px threshold, pulling to 130 shows the release text, and dropping
                // back to 110 reverts it.
                if (pullDistance >= refreshDistance) {
                    state = STATE_RELEASE_TO_REFRESH;
                    headerView.setText(R.string.ptr_layout_release);
                } else {
                    state = STATE_INIT;
                    headerView.setText(R.string.ptr_layout_pull);
                }
                applyDistance();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Releasing past the threshold parks the header fully shown at refreshDistance
                    // while the listener works.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        state = STATE_REFRESHING;
                        headerView.setText(R.string.ptr_layout_refreshing);
                        animateTo(refreshDistance);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        animateTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(pullDistance, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullDistance = (Float) animation.getAnimatedValue();
                // Reaching zero after a finished refresh resets the state and the prompt text for
                // the next pull.
                if (pullDistance == 0 && state == STATE_DONE) {
                    state = STATE_INIT;
                    headerView.setText(R.string.ptr_layout_pull);
                }
                applyDistance();
            }
        });
        animator.start();
    }

    private void applyDistance() {
        // The content moves by the full pull while the header trails it by its own height.
        headerView.setTranslationY(pullDistance - refreshDistance);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(pullDistance);
        }
    }
}
