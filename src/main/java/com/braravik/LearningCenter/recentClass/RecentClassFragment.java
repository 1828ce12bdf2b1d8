/*
 * Shows a month calendar and the lessons planned for the selected day, with the lesson data held
 * in the static array RecentClassManager.monthOfDayLessons. Each resume, and each change of month
 * or selected date, copies the visible month's first and last day from calendarView and calls
 * getLessonListData. That request rebuilds the array, and its callback marks days with lessons,
 * attaches the adapter and fills the list for the calendar's current date. Tapping a day or a
 * lesson reads the same array by a zero-based day-of-month index. The callbacks depend on initView
 * having already set calendarView, lvLesson and adapter.
 */
package com.braravik.LearningCenter.recentClass;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.recentClass.data.MonthOfDayLesson;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;
import com.braravik.LearningCenter.recentClass.view.RecentClassItemAdapter;
import com.braravik.LearningCenter.recentClass.viewModel.CalendarView;
import com.braravik.LearningCenter.studyRecord.CommentsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 近期课程
 */
public class RecentClassFragment extends AbstractFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Month title, written as year, " 年 ", month, " 月" from the first two "-" separated parts of a
     * date string.
     */
    private TextView calendarCenter;
    private CalendarView calendarView;
    private ListView lvLesson;

    //当前选中的日期索引
    private int chooseDayIndex = 0;
    /**
     * Created once in initView with an empty list, but only attached to lvLesson inside the fetch
     * callback, so the list shows nothing until a response arrives.
     */
    private RecentClassItemAdapter adapter;

    /**
     * Range sent to the server. It is refreshed from calendarView whenever the month changes, and
     * RecentClassManager falls back to the current month if either end is empty.
     */
    private String firstDay;
    private String lastDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWhenLoaded() {
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recent_class;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitleAndFunction(R.id.action_recent_class);
        // Refetches on every resume, so the calendar dots and the list are rebuilt after returning
        // from CommentsActivity.
        getLessonListData();
    }

    private void initView() {
        //最近上课日历
        calendarView = (CalendarView) view.findViewById(R.id.calendar);
        calendarView.setSelectMore(false); //重置选择状态
        ImageButton calendarLeft = (ImageButton) view.findViewById(R.id.img_btn_to_last_month);
        calendarLeft.setOnClickListener(this);
        ImageButton calendarRight = (ImageButton) view.findViewById(R.id.img_btn_to_next_month);
        calendarRight.setOnClickListener(this);
        calendarCenter = (TextView) view.findViewById(R.id.calendarCenter);
        // The first part is read as the year and the second as the month, so getYearAndMonth must
        // return at least two "-" separated parts.
        String[] yearAndMonth = calendarView.getYearAndMonth().split("-");
        calendarCenter.setText(yearAndMonth[0] + " 年 " + yearAndMonth[1] + " 月");
        firstDay = calendarView.getFirstDay();
        lastDay = calendarView.getLastDay();
        //监听所选中的日期
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // Only single-date mode is handled. In range mode a tap changes neither the list
                // nor chooseDayIndex.
                if (!calendarView.isSelectMore()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(downDate);
                    // Calendar.MONTH is zero-based, hence the +1. The month is not zero-padded, so
                    // the equals check below matches only if getYearAndMonth uses the same
                    // unpadded form.
                    String yearAndMonth = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
                    if (calendarView.getYearAndMonth().equals(yearAndMonth)) {//月份相同
                        // Day 1 maps to index 0 and day 31 to index 30, the last slot of the
                        // 31-element array.
                        chooseDayIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                        MonthOfDayLesson monthOfDayLesson = RecentClassManager.monthOfDayLessons[chooseDayIndex];
                        if (monthOfDayLesson != null) {
                            //设置当前选中天的课程
                            List<LessonPlan> lessonPlans = monthOfDayLesson.getLessonPlansList();
                            if (adapter != null) {
                                adapter.setData(lessonPlans);
                            }
                        } else {
                            // The tapped day has no bucket, meaning no lessons that day, so the
                            // list is emptied.
                            adapter.cleanData();
                        }
                    } else {
                        // The tapped cell belongs to a different month than the one loaded, whose
                        // lessons are not in the array, so the list is emptied.
                        adapter.cleanData();
                    }
                }
            }
        });

        lvLesson = (ListView) view.findViewById(R.id.lv_recent_class);
        lvLesson.setOnItemClickListener(this);
        adapter = new RecentClassItemAdapter(activity, new LinkedList<LessonPlan>());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_to_last_month:

                // clickLeftMonth moves the calendar back a month and returns a date string whose
                // first two parts give the new title.
                refreshCalendar(calendarView.clickLeftMonth());
                break;
            case R.id.img_btn_to_next_month:

                refreshCalendar(calendarView.clickRightMonth());
                break;
        }
    }

    /**
     * 刷新日历标题和当月课程
     *
     * @param dateString 以"-"分隔、以年和月开头的日期字符串
     */
    private void refreshCalendar(String dateString) {
        // Expects at least a year and a month part. The range is read back from calendarView, so
        // the calendar must already show the target month before this runs.
        String[] dateStrings = dateString.split("-");
        calendarCenter.setText(dateStrings[0] + " 年 " + dateStrings[1] + " 月");
        firstDay = calendarView.getFirstDay();
        lastDay = calendarView.getLastDay();
        getLessonListData();
    }


    /**
     * 选中当日(今天)日期
     */
    public void selectToday() {
        // clickToday moves the calendar itself, and its returned string is used only for the
        // title.
        String today = calendarView.clickToday();
        refreshCalendar(today);
    }

    /**
     * 设置当前选中日期为 "明天"
     */
    public void selectTomorrow() {
        // Tomorrow can fall in the next month. setCalendarData moves the calendar first, so the
        // refetch below loads that month.
        Date tomorrow = TimeUtil.getTomorrow();

        calendarView.setCalendarData(tomorrow);
        refreshCalendar(TimeUtil.dateToDateString(tomorrow));
    }

    /**
     * 选中对应的日期
     */
    public void selectDay(Date date) {
        calendarView.setCalendarData(date);
        refreshCalendar(TimeUtil.dateToDateString(date));
    }

    /**
     * 选中对应的日期
     *
     * @param dateString 年-月-日格式的日期字符串
     */
    public void selectDay(String dateString) {
        // The string is parsed for the calendar and also split directly for the title, so it must
        // be in the year-month-day form.
        calendarView.setCalendarData(TimeUtil.timeStringToDate(dateString));
        refreshCalendar(dateString);
    }

    public void getLessonListData() {
        // The fragment itself is passed as the Volley error listener.
        ViewUtils.showWaitDialog(activity);
        RecentClassManager.refreshLessonPlanList(firstDay, lastDay,
                new NetworkManager.DefaultResponseListener() {
                    @Override
                    public void onDataResponse(JSONObject data) {
                        // Dots come from the non-null slots of the freshly rebuilt array.
                        calendarView.setDotShow(RecentClassManager.monthOfDayLessons);
                        lvLesson.setAdapter(adapter);
                        //设置当前选中天的课程
                        Date date = calendarView.getCalendatData();
                        // Date.getDate gives the day of month, so chooseDayIndex follows the
                        // calendar's current date after every fetch, not only after a tap.
                        chooseDayIndex = date.getDate() - 1;
                        MonthOfDayLesson monthOfDayLesson = RecentClassManager.monthOfDayLessons[chooseDayIndex];
                        if (monthOfDayLesson != null) {
                            adapter.setData(monthOfDayLesson.getLessonPlansList());
                        } else {
                            adapter.cleanData();
                        }
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {
                        // Runs the base fragment handling first, then lets the activity decide
                        // whether to show its alert.
                        RecentClassFragment.super.onUIResponse(data);
                        //检查是否需要弹出框
                        activity.checkIsAlertFrameNeedShow();
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        RecentClassFragment.super.onFailResponse(response);
                    }
                }, this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the bucket for the last chosen day. The adapter was given that same list, so the
        // clicked position indexes it directly.
        MonthOfDayLesson monthOfDayLesson = RecentClassManager.monthOfDayLessons[chooseDayIndex];
        Log.d("onItemClick", "dayIndex:" + chooseDayIndex);
        List<LessonPlan> lessonPlansList = monthOfDayLesson.getLessonPlansList();
        if (lessonPlansList != null && lessonPlansList.size() > 0) {
            LessonPlan lessonPlan = lessonPlansList.get(position);
            //课程未结束时弹框提示
            if (lessonPlan.getStatus() != 3) {
                DataManagerFactory.alertManager().showAlertDialog(activity,
                        "这节课还未上完哦~", null, null);
            } else {
                Intent toComments = new Intent(activity, CommentsActivity.class);
                // LessonPlan implements Serializable, which lets it go into the Intent as an
                // extra.
                toComments.putExtra("lessonPlan", lessonPlan);
                toComments.putExtra("needToSwitchThree", true);
                startActivity(toComments);
            }
        }
    }
}
