/*
 * Binds school items to recycled rows of item_user_info_custom and ticks the row whose name equals
 * the selected name. getView reads each row's text through getName, the hook that ProvinceAdapter
 * overrides. Subclasses therefore change only how a name is pulled from an item.
 */
package com.braravik.LearningCenter.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.user.data.GoalCollegeBySearchInfo;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;
import com.braravik.LearningCenter.user.data.MiddleSchoolBySearchInfo;

import java.util.List;

/**
 * 学校名称列表 (GoalCollegeInfo / GoalCollegeBySearchInfo / MiddleSchoolBySearchInfo), 名称等于 selectedName 的行打勾
 */
public class SchoolAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * items is public, so outside code can replace the list without calling setData, and then no
     * redraw is triggered.
     */
    public List<T> items;
    private String selectedName;

    public SchoolAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never asks getView or getItem to index it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_info_custom, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_goal_university_name);
        ImageView selectedView = (ImageView) convertView.findViewById(R.id.iv_is_selected);

        String name = getName(items.get(position));
        nameView.setText(name);
        // A null name or a null selectedName leaves the tick hidden, and the match is exact, so
        // "A" matches neither "a" nor "A ".
        selectedView.setVisibility(name != null && name.equals(selectedName) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Types are tested in order and the first match wins; an unknown type returns null.
     */
    protected String getName(Object item) {
        if (item instanceof GoalCollegeInfo) {
            return ((GoalCollegeInfo) item).getDistrictname();
        } else if (item instanceof GoalCollegeBySearchInfo) {
            return ((GoalCollegeBySearchInfo) item).getSchoolName();
        } else if (item instanceof MiddleSchoolBySearchInfo) {
            return ((MiddleSchoolBySearchInfo) item).getName();
        }
        return null;
    }
}
