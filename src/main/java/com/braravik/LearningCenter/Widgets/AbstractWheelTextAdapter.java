/*
 * Builds wheel item views that each show one text from getItemText, creating a layout or a bare
 * TextView and locating the TextView inside it. Text size is set only when a view is first made,
 * larger for the item at currentItem, and every TextView found is kept in textViews so callers can
 * restyle items later. Observers registered by the wheel are told of data changes when a subclass
 * calls notifyDataChangedEvent.
 */
package com.braravik.LearningCenter.Widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮适配器基类：每项用 itemResource 布局（0 表示直接用 TextView），
 * 文字写进 itemTextResource 指定的 TextView（0 表示项本身就是 TextView）。
 * 新建的项文字大小：currentItem 为 maxsize，其余为 minsize；之后由调用方通过 getTextViews() 调整。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private int currentItem;
    private int maxsize;
    private int minsize;
    /** 已建出的所有文字控件 */
    private ArrayList<View> textViews = new ArrayList<View>();
    /**
     * Created on the first registration; null means nobody has registered yet.
     */
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /** 第 index 项的文字 */
    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** 已建出的文字控件 (TextView) */
    public ArrayList<View> getTextViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null, which the wheel skips when drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        boolean created = convertView == null;
        if (created) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Reused views keep whatever size they already have, so sizes set through
            // getTextViews() aren't overwritten on rebind.
            if (created) {
                textView.setTextSize(index == currentItem ? maxsize : minsize);
            }
            // The contains check keeps each TextView once; this is the only place the list is
            // added to.
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /** 通知观察者数据已变 */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            // Iterates over a copy so an observer may unregister itself inside onChanged without
            // breaking the loop.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
                observer.onChanged();
            }
        }
    }

    private View getView(int resource, ViewGroup parent) {
        // Resource 0 means no layout: the item is a plain TextView built in code.
        if (resource == 0) {
            return new TextView(context);
        }
        return inflater.inflate(resource, parent, false);
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == 0) {
            // With no text id the view itself must be a TextView; any other view gives null and
            // its text is left unset.
            return view instanceof TextView ? (TextView) view : null;
        }
        View v = view.findViewById(textResource);
        // findViewById yields null when the id is absent, and a match that is not a TextView is
        // also turned into null.
        return v instanceof TextView ? (TextView) v : null;
    }
}
