/*
 * Lists micro-lecture videos with a title and a knowledge-point name, taking items of either video
 * type through one unbounded type parameter. setData copies the input. getView checks each item's
 * runtime class to choose which getters to read, and reuses rows through a ViewHolder kept in the
 * tag.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.data.NewSmallVideo;
import com.braravik.LearningCenter.schoolbag.data.SearchSmallVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课视频列表 (T 为 NewSmallVideo 或 SearchSmallVideoInfo): 标题与知识点名
 */
public class SmallVideoAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty and is never set to null, so the count and binding code skip null checks.
     */
    private List<T> data = new ArrayList<>();

    public SmallVideoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** 复制一份, 调用方之后清空自己的列表不会影响显示 */
    public void setData(List<T> data) {
        // A null argument clears the list instead of failing.
        this.data = data != null ? new ArrayList<>(data) : new ArrayList<T>();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_small_video, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_small_video_title);
            holder.knowledge = (TextView) convertView.findViewById(R.id.tv_item_small_video_knowledge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // T is unbounded, so the item is handled as an Object and its runtime class picks the
        // getters.
        Object item = data.get(position);
        if (item instanceof NewSmallVideo) {
            holder.title.setText(((NewSmallVideo) item).getTitle());
            // For this type the knowledge text comes from getThreeknowledgeName.
            holder.knowledge.setText(((NewSmallVideo) item).getThreeknowledgeName());
        } else if (item instanceof SearchSmallVideoInfo) {
            holder.title.setText(((SearchSmallVideoInfo) item).getTitle());
            // For this type the knowledge text comes from getKnowledgeName. For any other type,
            // neither text is set.
            holder.knowledge.setText(((SearchSmallVideoInfo) item).getKnowledgeName());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView knowledge;
    }
}
