/*
 * Adapter for choice lists of plain strings; each row shows the text plus a check mark when that
 * position is true in the selection map. List and map are private and set only in the constructor.
 * The caller changes them by mutating the same objects it passed in and then calling onRefresh to
 * redraw.
 */
package com.braravik.LearningCenter.user.viewModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

import java.util.HashMap;
import java.util.List;

/**
 * 用户信息选择列表 自定义适配器
 *
 */
public class UserInfoCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> dataSource;
    /**
     * Shared with the caller by reference. Every shown position needs a key, because getView
     * unboxes the value and a missing one throws NullPointerException.
     */
    private HashMap<Integer, Boolean> selectedData;

    public UserInfoCustomAdapter(Context context, List<String> dataSource, HashMap<Integer, Boolean> selectedData) {
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }

        this.inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        this.selectedData = selectedData;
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
        String content = dataSource.get(position);

        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = inflater.inflate(R.layout.item_user_info_custom, parent, false);
        }

        // The holder in the tag tells a recycled row from a new one. Only recycled rows get the
        // check mark hidden before it is reapplied, since they may carry another position's state.
        ViewHolder holder = (ViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.isSelected = (ImageView) ret.findViewById(R.id.iv_is_selected);
            holder.itemContent = (TextView) ret.findViewById(R.id.tv_goal_university_name);

            ret.setTag(holder);
        } else {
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
