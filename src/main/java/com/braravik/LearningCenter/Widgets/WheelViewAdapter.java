package com.braravik.LearningCenter.Widgets;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View Adapter接口
 */
public interface WheelViewAdapter {

    /**
     * Supplies the view for a slot that has no data item; convertView may be reused.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * @return view 该项数据对应的视图view
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * @return count 总数量.
     */
    public int getItemsCount();

    /**
     * @param observer 注册数据改变的观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * @param observer 取消数据改变的观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
