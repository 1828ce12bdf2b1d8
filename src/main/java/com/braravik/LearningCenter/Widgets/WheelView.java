/*
 * Draws a vertical wheel of adapter items around a centre band, with currentItem in the middle
 * shifted by scrollingOffset pixels. Drags feed pixel deltas into doScroll, which moves
 * currentItem each time the offset passes a whole item height and stops at either end; flings and
 * taps start a Scroller whose steps the animator runnable feeds into doScroll too. When motion
 * ends, justify animates to the nearest item and the animator then calls finishScrolling, so
 * scroll listeners see one start and one finish per gesture. Item views are cached by index, and
 * the item height is measured from item 0.
 */
package com.braravik.LearningCenter.Widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.braravik.LearningCenter.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列 WheelViewAdapter 给出的项，中间一项为当前项。
 * 拖动、甩动后停在最近的一项；点按上下的项滚到该项。
 * 当前项改变时回调 OnWheelChangedListener，滚动开始/结束时回调 OnWheelScrollListener。
 */
public class WheelView extends View {

    /**
     * Fallback item height in dp for when item 0 can't be measured or measures zero.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /** 当前项相对中线向上偏移的像素 */
    private int scrollingOffset;
    /**
     * 0 means not measured yet; data changes and size changes reset it so getItemHeight measures
     * again.
     */
    private int itemHeight;
    /**
     * Guards the listeners so onScrollingStarted and onScrollingFinished each fire once per
     * gesture, however many steps it has.
     */
    private boolean isScrollingPerformed;
    /**
     * True while the running animation is the final snap; it tells the animator to finish
     * scrolling rather than snap again.
     */
    private boolean justifying;
    /**
     * The scroller reports positions starting from 0, so each step's delta is the change since
     * this last seen Y.
     */
    private int lastScrollY;

    /** 按下标缓存的项视图 */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    private final Paint linePaint = new Paint();
    private GestureDetector gestureDetector;
    private Scroller scroller;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemViews.clear();
            itemHeight = 0;
            int count = getItemsCount();
            // Clamps the current item into the new range without notifying change listeners: 3
            // items with currentItem 5 give 2, and no items give 0.
            if (currentItem >= count) {
                currentItem = Math.max(0, count - 1);
            }
            scrollingOffset = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = y - lastScrollY;
                lastScrollY = y;
                // doScroll returns false at the first or last item; stopping the scroller there
                // ends the fling at the edge.
                if (delta != 0 && !doScroll(delta)) {
                    // 到头了
                    scroller.forceFinished(true);
                }
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            // After a fling or tap animation, justify snaps to an item; after the snap itself,
            // scrolling is finished.
            if (justifying) {
                justifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        linePaint.setColor(context.getResources().getColor(R.color.studytask_wheel_line));
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops any running fling or snap so the wheel stays where the finger
                // caught it.
                removeCallbacks(animator);
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which grows the offset and moves
                // toward later items.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                justifying = false;
                // Velocity is negated to match doScroll's direction; the huge bounds leave
                // stopping to doScroll's edge check.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(animator);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight <= 0) {
                    return false;
                }
                // 点中的项相对当前项的位置
                float fromCenter = e.getY() - getHeight() / 2f + scrollingOffset;
                // With items 100 px high, a 500 px view, offset 0 and a tap at y 380, fromCenter
                // is 130 and rounds to 1, so the next item is chosen.
                int items = Math.round(fromCenter / itemHeight);
                int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + items));
                if (target != currentItem || scrollingOffset != 0) {
                    startScrolling();
                    // The distance also cancels the current offset, so the animation lands exactly
                    // on the target.
                    smoothScrollBy((target - currentItem) * itemHeight - scrollingOffset);
                }
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Calling the observer directly resets the cache, height and offset for the new adapter,
        // even when it is null.
        dataObserver.onChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 直接跳到第 index 项（越界时取最近的一项） */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped: with 10 items, -3 becomes 0 and 12 becomes 9.
        index = Math.max(0, Math.min(count - 1, index));
        scroller.forceFinished(true);
        removeCallbacks(animator);
        scrollingOffset = 0;
        // Jumps without animation; listeners hear of it only if the index really changes.
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * 按像素滚动，跨过整项时换当前项。
     *
     * @return false 表示已到第一项或最后一项，滚不动了
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        int height = getItemHeight();
        if (count == 0 || height <= 0) {
            return false;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so an offset of 130 with 100 px items moves one
        // item and keeps 30, and -130 moves back one and keeps -30.
        int moved = scrollingOffset / height;
        int pos = currentItem + moved;
        boolean free = true;
        if (pos <= 0) {
            pos = 0;
            // At the first item the scroll is blocked if the target lies before item 0 or a
            // negative remainder would be left; the offset is then zeroed.
            if (currentItem + moved < 0 || scrollingOffset - moved * height < 0) {
                free = false;
            }
        }
        if (pos >= count - 1) {
            pos = count - 1;
            // For example, 5 items of 100 px at item 2 with delta 250 give moved 2 and remainder
            // 50, so the wheel pins at item 4 with offset 0 and returns false.
            if (currentItem + moved > count - 1 || scrollingOffset - moved * height > 0) {
                free = false;
            }
        }
        if (free) {
            scrollingOffset -= moved * height;
        } else {
            scrollingOffset = 0;
        }
        changeCurrentItem(pos);
        invalidate();
        return free;
    }

    /** 停在最近的一项 */
    private void justify() {
        int height = getItemHeight();
        int count = getItemsCount();
        int distance = -scrollingOffset;
        // More than half an item past centre moves on to the neighbour unless that would pass an
        // end: with 100 px items, offset 60 scrolls 40 forward and offset 30 scrolls 30 back.
        if (scrollingOffset > height / 2 && currentItem < count - 1) {
            distance = height - scrollingOffset;
        } else if (scrollingOffset < -height / 2 && currentItem > 0) {
            distance = -height - scrollingOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        // A 300 ms snap; justifying makes the animator call finishScrolling when it ends.
        scroller.startScroll(0, 0, 0, distance, 300);
        postOnAnimation(animator);
    }

    private void smoothScrollBy(int distance) {
        removeCallbacks(animator);
        // Clearing justifying means the animator calls justify when this ends, which normally
        // finds a zero distance and finishes scrolling.
        justifying = false;
        lastScrollY = 0;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, distance, 300);
        postOnAnimation(animator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A release with no animation running snaps right away; after a fling, the animator snaps
        // once the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // onDown returns true, so ACTION_DOWN is claimed and the rest of the gesture is delivered
        // here.
        return handled || action != MotionEvent.ACTION_DOWN;
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // Views are requested with no convertView or parent and cached by index until the data
            // changes.
            view = viewAdapter.getItem(index, null, null);
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (getItemsCount() > 0) {
            View first = getItemView(0);
            if (first != null) {
                // Before layout the width is 0, so the screen width stands in for measuring.
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                first.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = first.getMeasuredHeight();
            }
        }
        if (itemHeight <= 0) {
            // At a density of 2.0 the fallback is 80 px.
            itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Asks for exactly visibleItems rows plus padding, so 5 rows of 80 px want 400 px;
        // resolveSize lets the parent's limit win.
        int wanted = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 宽度变了，按新宽度重新量项
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int height = getItemHeight();
        int width = getWidth();
        int centerTop = getHeight() / 2 - height / 2;
        // One extra row on each side is drawn so that items sliding in at the edges show: 5
        // visible items give half 3 and draw up to 7.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View item = getItemView(i);
            if (item == null) {
                continue;
            }
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, height);
            // With 80 px items and an offset of 30, the item after the current one is drawn at
            // centerTop + 50.
            int top = centerTop + (i - currentItem) * height - scrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            item.draw(canvas);
            canvas.restore();
        }
        // 中间选中框
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, width, centerTop + height, linePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation loop so no frames are posted once the view is detached.
        removeCallbacks(animator);
        scroller.forceFinished(true);
    }
}
