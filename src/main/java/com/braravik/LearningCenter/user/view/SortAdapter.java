/*
 * Feeds ProvinceInfo rows to a ListView, showing each area name. Above the first row of each group
 * sharing a leading sort letter, it also shows that row's sort letters. getView finds the group's
 * first row through getPositionForSection and shows the header only there. The list must therefore
 * be ordered by sort letters for each group to get exactly one header. updateListView swaps the
 * list reference and redraws.
 */
package com.braravik.LearningCenter.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.user.data.ProvinceInfo;

import java.util.List;

/**
 * 按拼音首字母分组的省份列表, 每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<ProvinceInfo> list;

    public SortAdapter(Context context, List<ProvinceInfo> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void updateListView(List<ProvinceInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_province_sort, parent, false);
        }
        TextView letterView = (TextView) convertView.findViewById(R.id.tv_province_sort_letter);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_province_sort_name);

        ProvinceInfo provinceInfo = list.get(position);
        // charAt(0) needs non-empty sortLetters; the section is that character's code.
        int section = provinceInfo.getSortLetters().charAt(0);
        // With rows A, A, B, position 1 finds the first A at 0 and hides its header, while
        // position 2 is the first B and shows it. Each call scans from the top.
        if (position == getPositionForSection(section)) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setText(provinceInfo.getSortLetters());
        } else {
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(provinceInfo.getAreaName());
        return convertView;
    }

    /**
     * 首字母为 section 的第一行的位置, 没有时为 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // The first character is upper-cased before comparing, so a lower-case sort letter
            // still matches an upper-case section.
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
