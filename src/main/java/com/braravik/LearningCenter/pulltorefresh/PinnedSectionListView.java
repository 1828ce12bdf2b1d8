/*
 * Draws a copy of the nearest section-header row over the top of the list while scrolling, pushes
 * it up as the next header arrives, and swallows taps on that copy. updatePinnedView runs on every
 * dispatchDraw to pick the header and its offset. pinnedView and pinnedPosition cache the bound
 * header between frames, and both the observer and setAdapter clear that cache. Touch handling
 * reads the same view and offset.
 */
package com.braravik.LearningCenter.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView: 适配器实现 PinnedSectionListAdapter, 标题类型的行滚出顶部后
 * 仍画在列表顶部, 下一个标题到来时把它顶上去.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives a view type from getItemViewType, not a position; rows whose type returns true
         * act as section headers.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Detached view bound by the adapter for pinnedPosition; null whenever nothing should be
     * pinned.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    /**
     * Zero or negative pixels; negative while the next header pushes the pinned one off the top.
     */
    private int pinnedTranslateY;
    private boolean shadowVisible = true;
    private GradientDrawable shadowDrawable;
    private int shadowHeight;
    private int touchSlop;
    private float downX, downY;
    private boolean touchInPinned;
    private ListAdapter observedAdapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Forcing a rebind on the next draw picks up changed content at the same position.
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
        shadowHeight = (int) (6 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moving the observer on each swap means only the current adapter can reset the cache.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Dropping the old header view keeps it from reaching the new adapter as a convertView.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter when header or footer views exist, so the wrapper is
        // unwrapped before the type check.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** 计算当前应吸顶的标题及其偏移 */
    private void updatePinnedView() {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        // Converts the first visible position to an adapter position; it is negative while a list
        // header view is still on screen, and then nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
            pinnedView = null;
            return;
        }
        int section = -1;
        // Walks back from the first visible row to the nearest header row; for example, first 7
        // with headers at 0 and 5 gives section 5.
        for (int i = first; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // A negative section means no header row at or above the first visible row.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            // 标题本身完整可见, 不必吸顶
            pinnedView = null;
            return;
        }
        // Rebinding and measuring happen only when the section changes or the cache was cleared,
        // and the previous view is reused as the convertView.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(section, pinnedView, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
            // A fixed positive layout height is kept exactly; otherwise the header measures its
            // own height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // 下一个标题把吸顶标题顶上去
        pinnedTranslateY = 0;
        int pinnedHeight = pinnedView.getHeight();
        // Only visible rows after the first child are scanned, and the first header found ends the
        // search.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position >= adapter.getCount()) {
                break;
            }
            if (isPinned(adapter, position)) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                if (nextTop < pinnedHeight) {
                    // Pinned height 40 and next header top 25 give a translate of -15, so the copy
                    // slides up 15 px.
                    pinnedTranslateY = nextTop - pinnedHeight;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the pinned copy and its shadow paint over them.
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedView != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int height = pinnedView.getHeight();
            canvas.save();
            // The clip starts at the top padding, which hides any part of a pushed-up header above
            // it.
            canvas.clipRect(left, top, left + pinnedView.getWidth(), top + height + (shadowVisible ? shadowHeight : 0));
            canvas.translate(left, top + pinnedTranslateY);
            pinnedView.draw(canvas);
            if (shadowVisible) {
                shadowDrawable.setBounds(0, height, pinnedView.getWidth(), height + shadowHeight);
                shadowDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    /** 点在吸顶标题上时不触发下面那一行的点击, 滚动照常 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The hit band shrinks by the push-up offset so that it matches what is drawn.
                touchInPinned = pinnedView != null
                        && ev.getY() >= getPaddingTop()
                        && ev.getY() < getPaddingTop() + pinnedTranslateY + pinnedView.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving past the touch slop on either axis turns the gesture back into a normal
                // scroll.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    touchInPinned = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchInPinned) {
                    touchInPinned = false;
                    // A cancel copy lets the list drop its pressed row without firing a click, and
                    // the up event itself is consumed.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
