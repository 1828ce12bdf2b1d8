/*
 * Shows search-history strings, one per row. The adapter holds the caller's list directly, so a
 * caller's change to that list appears after notifyDataSetChanged, and setData replaces the list
 * outright.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

import java.util.List;

/**
 * 微课搜索记录; 持有调用方的列表 (调用方清空后 notifyDataSetChanged 即生效)
 */
public class SearchRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Not copied; it may be null, which getCount treats as empty.
     */
    private List<String> data;

    public SearchRecordAdapter(Context context, List<String> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never called with it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null or bounds check; it relies on positions staying below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no view holder, so the TextView is looked up again on every bind.
            convertView = inflater.inflate(R.layout.item_search_record, parent, false);
        }
        TextView record = (TextView) convertView.findViewById(R.id.tv_item_search_record);
        record.setText(data.get(position));
        return convertView;
    }
}
