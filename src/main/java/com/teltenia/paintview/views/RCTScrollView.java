/*
 * Extends ReactScrollView to pass each new vertical offset to one optional listener, after the
 * base class has handled the scroll. Setting a listener replaces the previous one.
 */
package com.teltenia.paintview.views;

import android.content.Context;

import com.facebook.react.views.scroll.ReactScrollView;

/**
 * Scroll view that reports its vertical scroll offset to one listener.
 */
public class RCTScrollView extends ReactScrollView {
    private OnScrollChangedListener scrollChangedListener;

    public RCTScrollView(Context context) {
        super(context);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangedListener != null) {
            // Only y is passed on, and the view itself lets a shared listener tell which scroll
            // view moved.
            scrollChangedListener.onScrollChanged(this, y);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(RCTScrollView scrollView, int y);
    }
}
