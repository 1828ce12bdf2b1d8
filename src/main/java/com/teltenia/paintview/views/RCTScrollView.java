package com.teltenia.paintview.views;

import android.content.Context;

import com.facebook.react.views.scroll.ReactScrollView;

/**
 * Scroll view that reports its vertical scroll offset to one listener.
 */
public class RCTScrollView extends ReactScrollView {
    private onScrollChangedListener scrollChangedListener;

    public RCTScrollView(Context context) {
        super(context);
    }

    public void setOnScrollChangedListener(onScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, y);
        }
    }

    public interface onScrollChangedListener {
        void onScrollChanged(RCTScrollView scrollView, int y);
    }
}
