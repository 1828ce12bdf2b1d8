package com.braravik.LearningCenter.classroom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.classroom.adapter.PinnedSectionAdapter;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordTopCourse;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClassroomCoursesTest extends AppTestCase {

    NewMainActivity main;

    NewMainActivity openMain() {
        storeAccount("13800000001");
        return main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.pinned_bottom_list_course);
    }

    /** The lesson names the list holds, in order, scrolled into view or not. */
    String lessonNames() {
        android.widget.ListAdapter adapter = list().getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof PinnedSectionAdapter.Item && ((PinnedSectionAdapter.Item) item).data != null) {
                names.append(((PinnedSectionAdapter.Item) item).data.getCurrPlanName()).append('\n');
            }
        }
        return names.toString();
    }

    Gallery gallery() {
        return (Gallery) main.findViewById(R.id.gallery_top_list);
    }

    /** A lesson of user 1, starting the given number of months from now at 10:00. */
    JSONObject lesson(int id, int months, String subject, int subjectId, String name) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        day.set(Calendar.DAY_OF_MONTH, 15);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        return JSONObject.parseObject("{lessonPlanId:" + id + ",userId:1,subjectId:" + subjectId + ",subjectName:'" + subject
                + "',currPlanName:'" + name + "',teacherName:'赵老师',isOrNotComment:0,status:" + (months < 0 ? 3 : 1)
                + ",planStartTime:'" + date + " 10:00:00',planEndTime:'" + date + " 12:00:00'}");
    }

    @Test
    public void coursesThenRecordsShowTheirMonthsAndLessons() throws Exception {
        openMain();
        waitFor(() -> texts(list()).contains("动量守恒") && gallery().getCount() > 0);
        String courses = texts(list());
        assertTrue(courses.contains("阅读理解"));
        assertFalse(courses.contains("牛顿运动定律"));
        assertTrue(texts(gallery()).contains(lessons(null) + "节课"));

        ViewGroup segment = (ViewGroup) main.findViewById(R.id.segment_classroom);
        segment.getChildAt(1).performClick();
        waitFor(() -> texts(list()).contains("牛顿运动定律"));
        String records = texts(list());
        assertTrue(records.indexOf("牛顿运动定律") < records.indexOf("函数与导数"));
        assertFalse(records.contains("动量守恒"));
    }

    /** The number of user 1's lessons still to come (starting today or later) in the month the seed places them. */
    String lessons(String unused) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String month = today.substring(0, 7);
        int count = 0;
        for (Object o : server.list("lessonPlans")) {
            String start = ((JSONObject) o).getString("planStartTime");
            count += start.compareTo(today) >= 0 && start.startsWith(month) ? 1 : 0;
        }
        return String.valueOf(count);
    }

    int galleryIndexOf(String yearMonth) {
        for (int i = 0; i < gallery().getCount(); i++) {
            if (yearMonth.equals(((CourseAndRecordTopCourse) gallery().getItemAtPosition(i)).getLessonYearMonth())) {
                return i;
            }
        }
        return -1;
    }

    static void touch(View view, float x, float... ys) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void galleryAndListKeepInStepByMonth() throws Exception {
        server.list("lessonPlans").add(lesson(201, 1, "数学", 1, "立体几何"));
        server.list("lessonPlans").add(lesson(202, 2, "物理", 2, "电磁感应"));
        String next = lesson(0, 1, "", 0, "").getString("planStartTime").substring(0, 7);
        String later = lesson(0, 2, "", 0, "").getString("planStartTime").substring(0, 7);
        openMain();
        waitFor(() -> galleryIndexOf(later) > 0 && list().getCount() > 6);
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) list().getAdapter();

        // a tap on a month of the gallery scrolls the list to that month's section
        View month = gallery().getChildAt(galleryIndexOf(later) - gallery().getFirstVisiblePosition());
        touch(gallery(), month.getLeft() + month.getWidth() / 2f, 20, 20);
        waitFor(() -> list().getFirstVisiblePosition() == adapter.getPositionForDate(later));
        assertEquals(galleryIndexOf(later), gallery().getSelectedItemPosition());

        // scrolling the list to another month moves the gallery to it
        touch(list(), 50, 100, 100);
        list().setSelection(adapter.getPositionForDate(next) + 1);
        waitFor(() -> gallery().getSelectedItemPosition() == galleryIndexOf(next));
    }

    @Test
    public void pullToRefreshReloadsBothLists() throws Exception {
        openMain();
        waitFor(() -> texts(list()).contains("动量守恒"));
        server.list("lessonPlans").add(lesson(203, 1, "英语", 3, "完形填空"));
        PullToRefreshLayout refresh = (PullToRefreshLayout) main.findViewById(R.id.store_house_ptr_frame);
        touch(refresh, 100, 10, 40, 400, 400);
        waitFor(() -> lessonNames().contains("完形填空") && galleryIndexOf(lesson(0, 1, "", 0, "").getString("planStartTime").substring(0, 7)) >= 0);
        String courses = lessonNames();
        assertEquals(courses.indexOf("动量守恒"), courses.lastIndexOf("动量守恒"));
    }

    @Test
    public void emptyResultAndNetworkErrorShowHeadersThatRetry() throws Exception {
        java.util.List<Object> seeded = new java.util.ArrayList<Object>(server.list("lessonPlans"));
        server.list("lessonPlans").clear();
        openMain();
        waitFor(() -> texts(list()).contains("暂无课程安排"));
        assertEquals(0, gallery().getCount());
        server.list("lessonPlans").addAll(seeded);
        main.findViewById(R.id.rl_no_data_empty_container).performClick();
        waitFor(() -> texts(list()).contains("动量守恒") && gallery().getCount() > 0);
        assertFalse(texts(list()).contains("暂无课程安排"));

        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        System.setProperty("learningcenter.server", "http://127.0.0.1:" + free.getLocalPort());
        com.braravik.LearningCenter.main.data.DataManagerFactory.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        ((ViewGroup) main.findViewById(R.id.segment_classroom)).getChildAt(1).performClick();
        waitFor(() -> texts(list()).contains("网络不给力，点击重试"));
        assertEquals(View.GONE, gallery().getVisibility());
        System.setProperty("learningcenter.server", "http://127.0.0.1:" + server.port());
        com.braravik.LearningCenter.main.data.DataManagerFactory.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        main.findViewById(R.id.rl_no_data_empty_container).performClick();
        waitFor(() -> texts(list()).contains("牛顿运动定律") && gallery().getVisibility() == View.VISIBLE);
    }
}
