/*
 * Lists second-level knowledge points by name. setData keeps its own copy and refreshes, and rows
 * are re-inflated only when there is no recycled view.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.data.SecondKnowLedge;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课二级知识点列表
 */
public class SecondKnowLedgeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty and is never null, so getCount and getItem need no null checks.
     */
    private List<SecondKnowLedge> data = new ArrayList<>();

    public SecondKnowLedgeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** 复制一份, 调用方之后清空自己的列表不会影响显示 */
    public void setData(List<SecondKnowLedge> data) {
        // A null argument becomes an empty list, which clears the display instead of throwing.
        this.data = data != null ? new ArrayList<>(data) : new ArrayList<SecondKnowLedge>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every bind looks up the name view again, because no holder is kept.
            convertView = inflater.inflate(R.layout.item_second_knowledge, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_item_second_knowledge_name);
        // Reads the item directly; positions come from the list and stay below getCount.
        name.setText(data.get(position).getKnowledgeName());
        return convertView;
    }
}
