/*
 * Backs the month gallery. Each row shows a year, a month without its leading zero and a lesson
 * count taken from the caller's list, and the row at selectedPosition is drawn in selected state.
 * The host moves the selection with setSelectedPosition and reads the months back with
 * getYearMonthAt.
 */
package com.braravik.LearningCenter.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.classroom.data.CourseAndRecordTopCourse;
import com.braravik.LearningCenter.R;

import java.util.List;

/**
 * 顶部月份画廊(课程与记录共用): 每项为一个年月及其课次数, 选中项由画廊置为 selected 状态.
 */
public class TopCourseAdapter extends BaseAdapter {

    /** 由画廊的宿主实现, 其选中回调即 AdapterView.OnItemSelectedListener */
    public interface TopCourseSelectListener extends android.widget.AdapterView.OnItemSelectedListener {
    }

    /**
     * Public and held by reference, so changes callers make through it appear after
     * notifyDataSetChanged.
     */
    public List<CourseAndRecordTopCourse> courseList;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is drawn selected until another position is set.
     */
    private int selectedPosition;
    private TopCourseSelectListener topCourseSelectListener;

    public TopCourseAdapter(Context context, List<CourseAndRecordTopCourse> courseList) {
        this.inflater = LayoutInflater.from(context);
        this.courseList = courseList;
    }

    public void setTopCourseSelectListener(TopCourseSelectListener listener) {
        this.topCourseSelectListener = listener;
    }

    /**
     * Does not notify; rows show the new selection only when the adapter is next refreshed.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /** 该项的年月, 越界或为空时为 "" */
    public String getYearMonthAt(int position) {
        if (position < 0 || position >= courseList.size() || courseList.get(position).getLessonYearMonth() == null) {
            return "";
        }
        return courseList.get(position).getLessonYearMonth();
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_top_course, parent, false);
        }
        CourseAndRecordTopCourse course = courseList.get(position);
        String yearMonth = getYearMonthAt(position);
        String[] parts = yearMonth.split("-");
        ((TextView) convertView.findViewById(R.id.tv_top_course_year))
                .setText(parts.length == 2 ? parts[0] + "年" : "");
        ((TextView) convertView.findViewById(R.id.tv_top_course_month))
                .setText(parts.length == 2 ? parts[1].replaceFirst("^0", "") + "月" : yearMonth);
        ((TextView) convertView.findViewById(R.id.tv_top_course_count))
                .setText(course.getLessons() + "节课");
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }
}
