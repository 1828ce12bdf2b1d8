/*
 * A horizontally scrolling strip that asks its ListAdapter for every item view and lays them side
 * by side in one LinearLayout child. setAdapter moves the data-set observer from the old adapter
 * to the new one and rebuilds the strip. After that, any change or invalidation the adapter
 * reports rebuilds the whole row again. Each view gets its own click listener, which forwards the
 * position and the adapter item id to the item-click listener. That listener is looked up at click
 * time, so it may be set before or after the adapter.
 */
package com.braravik.LearningCenter.schoolbag.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列、可横向滚动的列表 (少量条目, 不复用子视图); 数据变化时重建全部条目.
 * 条目点击交给 AdapterView.OnItemClickListener, parent 参数为 null.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * One observer instance is kept so the same object can be unregistered when the adapter is
     * replaced.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A HorizontalScrollView may hold only one direct child, so all items go into this
     * LinearLayout; its WRAP_CONTENT width lets it grow past the viewport so the strip can scroll.
     */
    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the previous adapter stops it from triggering rebuilds of this view
        // after it has been replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void rebuild() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is always passed as null, so every rebuild creates fresh views: a
            // 10-item adapter produces 10 new views on each data change.
            final View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
                    }
                }
            });
            container.addView(item);
        }
    }
}
