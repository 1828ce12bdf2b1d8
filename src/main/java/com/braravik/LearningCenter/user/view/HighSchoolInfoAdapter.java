/*
 * List adapter that shows each HighSchoolInfo as one row labelled with its school name. It reuses
 * recycled rows and caches the label view in each row's tag. getCount and getItem treat a null
 * list as empty.
 */
package com.braravik.LearningCenter.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.user.data.HighSchoolInfo;

import java.util.List;

/**
 * 高中信息列表适配器
 *
 */
public class HighSchoolInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Public so callers can replace it. Replacing or mutating the list does not refresh the view,
     * so notifyDataSetChanged has to follow.
     */
    public List<HighSchoolInfo> dataSource;

    public HighSchoolInfoAdapter(Context context, List<HighSchoolInfo> dataSource) {
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }

        this.inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (this.dataSource != null) {
            ret = this.dataSource.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        if (this.dataSource != null) {
            ret = this.dataSource.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount, this reads dataSource without a null check. With a null list getCount
        // returns 0, so no row is requested.
        HighSchoolInfo info = dataSource.get(position);

        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = inflater.inflate(R.layout.item_user_info_custom, parent, false);
        }

        // A recycled row already carries its holder in the tag, so findViewById runs once per
        // inflated row.
        ViewHolder holder = (ViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.itemContent = (TextView) ret.findViewById(R.id.tv_goal_university_name);

            ret.setTag(holder);
        }

        if (info != null) {
            holder.itemContent.setText(info.getSchoolName());
        }

        return ret;
    }


    private static class ViewHolder {
        private TextView itemContent;
    }
}
