/*
 * Extends pull-to-refresh to both ends. Dragging down at the content's top reveals a header, and
 * dragging up at its bottom reveals a footer; each fires its own listener callback when released
 * past a shared threshold. The direction is fixed when the drag starts, and the signed
 * pullDistance drives both indicators and the content through applyDistance. Both finish calls go
 * through finish, which shows the result and animates back to zero, where the state and texts
 * reset.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

/**
 * 下拉刷新、上拉加载布局: 包住一个可滚动的子视图 (如 PullableListView).
 * 子视图在顶部时继续下拉, 拉过头部高度松手即 onRefresh; 在底部时继续上拉, 拉过尾部高度松手即 onLoadMore.
 * 结束由调用方 refreshFinish / loadMoreFinish (SUCCEED|FAIL) 通知; 不在刷新 / 加载中时这两个调用不做任何事.
 */
public class PullToRefreshLayoutUpDown extends FrameLayout {

    /**
     * Result codes for refreshFinish and loadMoreFinish; anything other than SUCCEED selects the
     * fail text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Only STATE_INIT allows a new drag, so refreshing, loading and the result display all block
     * gestures.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_RELEASE_TO_LOAD = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_DONE = 5;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayout);
    }

    private OnRefreshListener onRefreshListener;
    private TextView headerView;
    private TextView footerView;
    private int state = STATE_INIT;
    // > 0: 下拉的距离; < 0: 上拉的距离
    private float pullDistance;
    /**
     * 60 dp, used for both indicator heights and as the distance needed to trigger either action.
     */
    private int triggerDistance;
    private int touchSlop;
    private float downY, lastY;
    // 0: 未拖动; 1: 下拉; -1: 上拉
    private int dragDirection;
    private ValueAnimator animator;

    public PullToRefreshLayoutUpDown(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayoutUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayoutUpDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createIndicator(context, R.string.ptr_layout_pull);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, Gravity.TOP));
        footerView = createIndicator(context, R.string.ptr_layout_pull_up);
        // The footer is laid out at the bottom edge, and applyDistance then pushes it one height
        // below, out of view.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, Gravity.BOTTOM));
        applyDistance();
    }

    private TextView createIndicator(Context context, int textId) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.parseColor("#797979"));
        indicator.setText(textId);
        return indicator;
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
        if (state != STATE_REFRESHING) {
            return;
        }
        finish(headerView, result == SUCCEED ? R.string.ptr_layout_succeed : R.string.ptr_layout_fail);
    }

    /**
     * 结束加载更多
     *
     * @param result SUCCEED / FAIL
     */
    public void loadMoreFinish(int result) {
        if (state != STATE_LOADING) {
            return;
        }
        finish(footerView, result == SUCCEED ? R.string.ptr_layout_load_succeed : R.string.ptr_layout_load_fail);
    }

    /**
     * Shared by both finish calls: the result text stays 800 ms, then the return animation resets
     * the state once it reaches zero.
     */
    private void finish(TextView indicator, int textId) {
        state = STATE_DONE;
        indicator.setText(textId);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, 800);
    }

    private View getContentView() {
        // Scans from the last child, so the content is the newest child that is neither indicator.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        // A PullableView decides for itself; any other view counts as pullable down when it cannot
        // scroll further up.
        if (content instanceof PullableView) {
            return ((PullableView) content).canPullDown();
        }
        return !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (content instanceof PullableView) {
            return ((PullableView) content).canPullUp();
        }
        // Likewise, pull-up is allowed only when the view cannot scroll further down.
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev.getY())) {
                    return true;
                }
                break;
        }
        // A nonzero direction means a drag is under way, so the rest of the gesture is
        // intercepted.
        return dragDirection != 0;
    }

    private boolean startDragIfNeeded(float y) {
        // The direction is chosen once per gesture from the sign of the move beyond the slop, and
        // it is kept until the finger lifts.
        if (dragDirection == 0 && state == STATE_INIT) {
            if (y - downY > touchSlop && canPullDown()) {
                dragDirection = 1;
            } else if (downY - y > touchSlop && canPullUp()) {
                dragDirection = -1;
            }
            if (dragDirection != 0) {
                // Resetting lastY keeps the slop from counting toward the pull, and cancelling the
                // animator gives the finger control of pullDistance.
                lastY = y;
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Claiming DOWN keeps later events here when no child consumed the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!startDragIfNeeded(event.getY())) {
                    return true;
                }
                // 阻尼: 手指移动距离的一半
                pullDistance += (event.getY() - lastY) / 2;
                lastY = event.getY();
                if (dragDirection > 0) {
                    // Clamping to the drag's own side means that a pull-down moved back past its
                    // start stops at 0 instead of becoming a pull-up.
                    pullDistance = Math.max(0, Math.min(getHeight(), pullDistance));
                    boolean release = pullDistance >= triggerDistance;
                    headerView.setText(release ? R.string.ptr_layout_release : R.string.ptr_layout_pull);
                    state = release ? STATE_RELEASE_TO_REFRESH : STATE_INIT;
                } else {
                    pullDistance = Math.min(0, Math.max(-getHeight(), pullDistance));
                    // With a 120 px threshold, a pull of -125 shows the release-to-load text.
                    boolean release = -pullDistance >= triggerDistance;
                    footerView.setText(release ? R.string.ptr_layout_release_load : R.string.ptr_layout_pull_up);
                    state = release ? STATE_RELEASE_TO_LOAD : STATE_INIT;
                }
                applyDistance();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    dragDirection = 0;
                    // The released indicator stays fully shown at plus or minus triggerDistance
                    // while the listener runs.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        state = STATE_REFRESHING;
                        headerView.setText(R.string.ptr_layout_refreshing);
                        animateTo(triggerDistance);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else if (state == STATE_RELEASE_TO_LOAD) {
                        state = STATE_LOADING;
                        footerView.setText(R.string.ptr_layout_loading);
                        animateTo(-triggerDistance);
                        if (onRefreshListener != null) {
                            onRefreshListener.onLoadMore(this);
                        }
                    } else {
                        // A release short of the threshold just slides back to rest.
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
                // Both texts reset because zero is reached after either a refresh or a load.
                if (pullDistance == 0 && state == STATE_DONE) {
                    state = STATE_INIT;
                    headerView.setText(R.string.ptr_layout_pull);
                    footerView.setText(R.string.ptr_layout_pull_up);
                }
                applyDistance();
            }
        });
        animator.start();
    }

    private void applyDistance() {
        headerView.setTranslationY(pullDistance - triggerDistance);
        // At zero pull the header sits one height above the top and the footer one height below
        // the bottom. At -120 with a 120 px threshold, the footer sits at the bottom edge and the
        // content has moved up 120.
        footerView.setTranslationY(pullDistance + triggerDistance);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(pullDistance);
        }
    }
}
