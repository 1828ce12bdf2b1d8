/*
 * Lists homework entries, each showing its subject, name, an optional start–end time and a
 * coloured status. setData copies the input and refreshes. getView reuses rows through a
 * ViewHolder stored in the tag and resets every field on each bind, so recycled rows carry nothing
 * over.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 作业列表: 学科、作业名称、起止时间和状态 (未完成 / 待批改 / 已批改)
 */
public class HomeWorkAdapter extends BaseAdapter {

    private Context context;
    private List<NewHomeWork> homeWorks = new ArrayList<>();
    /**
     * The pattern has no year, and one formatter is shared by all rows of this adapter.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public HomeWorkAdapter(Context context) {
        this.context = context;
    }

    /** 复制一份显示, 调用方之后改动自己的列表不影响已显示的内容 */
    public void setData(List<NewHomeWork> data) {
        homeWorks = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return homeWorks.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < homeWorks.size() ? homeWorks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A ViewHolder is created only on first inflation; recycled rows get theirs back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_new, parent, false);
            holder = new ViewHolder();
            holder.subject = (TextView) convertView.findViewById(R.id.tv_item_homework_subject);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_homework_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_homework_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_item_homework_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewHomeWork homeWork = homeWorks.get(position);
        holder.subject.setText(homeWork.getSubjectName());
        holder.name.setText(homeWork.getName());
        // Times are epoch milliseconds, and the time line is shown when either one is positive.
        // The else branch hides it, so a recycled row never shows another homework's time.
        if (homeWork.getStartTime() > 0 || homeWork.getEndTime() > 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(context.getString(R.string.hw_item_time_text,
                    timeFormat.format(new Date(homeWork.getStartTime())),
                    timeFormat.format(new Date(homeWork.getEndTime()))));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // 0 means unfinished and 1 means awaiting correction; every other value, including
        // negative ones, is shown as corrected.
        switch (homeWork.getStatus()) {
            case 0:
                holder.status.setText(R.string.hw_status_unfinished);
                holder.status.setTextColor(context.getResources().getColor(R.color.hw_status_unfinished));
                break;
            case 1:
                holder.status.setText(R.string.hw_status_uncorrect);
                holder.status.setTextColor(context.getResources().getColor(R.color.hw_status_uncorrect));
                break;
            default:
                holder.status.setText(R.string.hw_status_corrected);
                holder.status.setTextColor(context.getResources().getColor(R.color.hw_status_corrected));
                break;
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView subject;
        TextView name;
        TextView time;
        TextView status;
    }
}
