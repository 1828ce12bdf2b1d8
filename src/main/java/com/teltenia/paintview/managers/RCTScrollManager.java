/*
 * Supplies the React scroll view as a custom subclass with a scroll listener. For a scroll view
 * tagged "paint", the listener hands each vertical offset to the paint views found among its
 * descendants through setTop.
 */
package com.teltenia.paintview.managers;

import android.view.View;
import android.view.ViewGroup;

import com.teltenia.paintview.views.RCTPaintView;
import com.teltenia.paintview.views.RCTScrollView;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.scroll.ReactScrollViewManager;

public class RCTScrollManager extends ReactScrollViewManager {
    @Override
    public ReactScrollView createViewInstance(ThemedReactContext context) {
        RCTScrollView scrollView = new RCTScrollView(context);
        scrollView.setOnScrollChangedListener(new RCTScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(RCTScrollView scrollView, int y) {
                // Only scroll views whose tag equals "paint" forward offsets; other tags, or no
                // tag, do nothing.
                if ("paint".equals(scrollView.getTag()))
                    setPaintViewTop(scrollView, y);
            }
        });
        return scrollView;
    }

    private void setPaintViewTop(ViewGroup group, float y) {
        int count = group.getChildCount();
        // Depth-first search: the first RCTPaintView at a level gets y and ends that level's loop.
        // A match inside a nested group returns only from that recursion, so the later siblings of
        // that group are still searched.
        if (count > 0)
            for (int i = 0; i < count; i++) {
                View view = group.getChildAt(i);
                if (view instanceof RCTPaintView) {
                    ((RCTPaintView) view).setTop(y);
                    return;
                } else if (view instanceof ViewGroup) {
                    setPaintViewTop((ViewGroup) view, y);
                }
            }
    }
}
