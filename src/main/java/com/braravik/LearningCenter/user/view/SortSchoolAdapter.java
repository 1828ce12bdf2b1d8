/*
 * Adapter that lists PopularUniversity entries by school name with a check mark per row. Selection
 * comes from a position-keyed Boolean map shared with the caller. The caller changes selection by
 * editing that map and calling onRefresh, or swaps list and map together through updateListView;
 * both redraw via notifyDataSetChanged.
 */
package com.braravik.LearningCenter.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.user.data.PopularUniversity;

import java.util.HashMap;
import java.util.List;

/**
 * 意向选择学校 自定义adapter
 *
 */
public class SortSchoolAdapter
        extends BaseAdapter {

    private LayoutInflater inflater;
    public List<PopularUniversity> dataSource;
    /**
     * Keyed by list position, so it must hold an entry for every position shown. getView unboxes
     * the value, and a missing key throws NullPointerException.
     */
    public HashMap<Integer, Boolean> selectedData;

    public SortSchoolAdapter(Context context, List<PopularUniversity> dataSource, HashMap<Integer, Boolean> isSelected) {
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }

        this.inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        selectedData = isSelected;
    }

    /**
     * Swaps both references before redrawing, so positions in the new map must line up with the
     * new list.
     */
    public void updateListView(List<PopularUniversity> list, HashMap<Integer, Boolean> isSelect) {
        dataSource = list;
        selectedData = isSelect;
        notifyDataSetChanged();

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
        String content = dataSource.get(position).getSchoolName();

        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = inflater.inflate(R.layout.item_user_info_custom, parent, false);
        }

        ViewHolder holder = (ViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.isSelected = (ImageView) ret.findViewById(R.id.iv_is_selected);
            holder.itemContent = (TextView) ret.findViewById(R.id.tv_goal_university_name);

            ret.setTag(holder);
        } else {
            // A recycled row may still show another position's check mark, so it is hidden first
            // and shown again only when this position is selected. A freshly inflated row keeps
            // the layout's default visibility.
            holder.isSelected.setVisibility(View.INVISIBLE);
        }

        if (selectedData.get(position)) {
            holder.isSelected.setVisibility(View.VISIBLE);
        }

        holder.itemContent.setText(content);
        return ret;
    }

    public void onRefresh() {
        notifyDataSetChanged();
    }


    private static class ViewHolder {
        private ImageView isSelected;
        private TextView itemContent;
    }
}
