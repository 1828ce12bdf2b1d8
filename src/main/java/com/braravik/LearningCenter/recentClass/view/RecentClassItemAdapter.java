/*
 * Binds lesson plans to rows that show a start–end time, the plan name with its version name
 * appended, the teacher, and a finished or not-finished label. setData and cleanData replace the
 * backing list and refresh the list. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag.
 */
package com.braravik.LearningCenter.recentClass.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;

import java.util.LinkedList;
import java.util.List;

/**
 * 近期课表: 所选日期的课程列表 (时间, 课程名, 老师, 是否已上完)
 */
public class RecentClassItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy; it may be null, and getCount treats null as
     * empty.
     */
    private List<LessonPlan> dataSource;

    public RecentClassItemAdapter(Context context, List<LessonPlan> dataSource) {
        this.inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
    }

    public void setData(List<LessonPlan> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public void cleanData() {
        // Swaps in a new empty list instead of clearing the current one, so a list the caller
        // passed in is left untouched.
        this.dataSource = new LinkedList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public LessonPlan getItem(int position) {
        // Has no bounds or null check; it is only called with positions below getCount.
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means nothing can be recycled, so the row is inflated, its four
        // TextViews are looked up once, and they are stored in the tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recent_class, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_recent_class_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_recent_class_name);
            holder.teacher = (TextView) convertView.findViewById(R.id.tv_recent_class_teacher_name);
            holder.status = (TextView) convertView.findViewById(R.id.tv_recent_class_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LessonPlan lessonPlan = getItem(position);
        // Each end goes through timeOf, so if both times are missing or too short the row shows
        // only "~".
        holder.time.setText(timeOf(lessonPlan.getPlanStartTime()) + "~" + timeOf(lessonPlan.getPlanEndTime()));
        // A null plan name becomes empty, so a row with only a version name shows just that name.
        String name = lessonPlan.getCurrPlanName() == null ? "" : lessonPlan.getCurrPlanName();
        if (lessonPlan.getVersionName() != null) {
            name += lessonPlan.getVersionName();
        }
        holder.name.setText(name);
        holder.teacher.setText(lessonPlan.getTeacherName());
        // Status 3 is the only value shown as finished; every other value shows as not finished.
        holder.status.setText(lessonPlan.getStatus() == 3 ? R.string.oldmain_lesson_finished : R.string.oldmain_lesson_not_finished);
        return convertView;
    }

    /** "yyyy-MM-dd HH:mm:ss" 中的 "HH:mm" */
    private String timeOf(String dateTime) {
        // Strings shorter than 16 characters cannot contain the HH:mm part, and returning "" here
        // avoids an out-of-range substring.
        if (dateTime == null || dateTime.length() < 16) {
            return "";
        }
        // Characters 11 to 15 are the hour, the colon and the minute.
        return dateTime.substring(11, 16);
    }

    private static class ViewHolder {
        private TextView time;
        private TextView name;
        private TextView teacher;
        private TextView status;
    }
}
