/*
 * Robolectric tests of the main screen's classroom tab, where courses and records share one
 * ListView with a month Gallery above it: subject filtering, keeping gallery and list on the same
 * month, pull-to-refresh, reloads on resume, and empty or network-error headers that retry.
 * Helpers read state (lessons walks the adapter, galleryIndexOf finds a month, label reads the
 * filter text), build seed lessons dated relative to today (lesson, month), and drive input
 * (touch, pick, showRecords, pointAt). Tests typically add lessons to the server's lessonPlans
 * list, trigger a reload, and wait for the asynchronous load to show them.
 */
package com.braravik.LearningCenter.classroom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.classroom.adapter.PinnedSectionAdapter;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordSubjectSource;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordTopCourse;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassroomCoursesTest extends AppTestCase {

    /**
     * Set by openMain or directly by a test; every view helper reads from it, so it must be set
     * first.
     */
    NewMainActivity main;

    void openMain() {
        storeAccount("13800000001");
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.pinned_bottom_list_course);
    }

    Gallery gallery() {
        return (Gallery) main.findViewById(R.id.gallery_top_list);
    }

    void showRecords() {
        ((ViewGroup) main.findViewById(R.id.segment_classroom)).getChildAt(1).performClick();
    }

    /** "subject/name" of each lesson the list holds, in order, scrolled into view or not. */
    String lessons() {
        // Walks the adapter rather than the child views, so rows scrolled out of view still count;
        // items that are not PinnedSectionAdapter.Item, or have null data, are skipped.
        ListAdapter adapter = list().getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof PinnedSectionAdapter.Item && ((PinnedSectionAdapter.Item) item).data != null) {
                names.append(((PinnedSectionAdapter.Item) item).data.getSubjectName()).append('/')
                        .append(((PinnedSectionAdapter.Item) item).data.getCurrPlanName()).append(' ');
            }
        }
        // trim drops the trailing space, and an empty list gives "".
        return names.toString().trim();
    }

    /** A lesson of user 1 on the 15th, the given number of months from now. */
    static JSONObject lesson(int id, int months, String name) {
        // Today plus the given months, always on day 15; Calendar rolls the year, so adding 2
        // months to November gives January of the next year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        // %<tm reuses the same Calendar argument and zero-pads the month, giving the yyyy-MM-15
        // form.
        String date = String.format("%tY-%<tm-15", day);
        // Unquoted keys and single-quoted strings are accepted by fastjson's parser; every seed is
        // uncommented (isOrNotComment 0) and runs 10:00 to 12:00 on that day.
        return JSONObject.parseObject("{lessonPlanId:" + id + ",userId:1,subjectId:4,subjectName:'物理',currPlanName:'" + name
                + "',teacherName:'赵老师',isOrNotComment:0,status:1,planStartTime:'" + date + " 10:00:00',planEndTime:'" + date + " 12:00:00'}");
    }

    static String month(int months) {
        // The first seven characters of the start time are the yyyy-MM month; the id and name
        // passed are irrelevant.
        return lesson(0, months, "").getString("planStartTime").substring(0, 7);
    }

    /**
     * Returns -1 when the month is absent, so callers test > 0 or >= 0 for presence.
     */
    int galleryIndexOf(String yearMonth) {
        for (int i = 0; i < gallery().getCount(); i++) {
            if (yearMonth.equals(((CourseAndRecordTopCourse) gallery().getItemAtPosition(i)).getLessonYearMonth())) {
                return i;
            }
        }
        return -1;
    }

    /** Down at the first y, moves through the others, up at the last (only down when one is given). */
    static void touch(View view, float x, float... ys) {
        // Every event shares this down time; each later event is stamped 20 ms after the previous
        // one.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first y is a DOWN, the last an UP, and any between are MOVEs; for ys {10, 40,
            // 400, 400} that is DOWN 10, MOVE 40, MOVE 400, UP 400, and with one y the i == 0 case
            // wins, so only a DOWN is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
            view.dispatchTouchEvent(event);
            // Obtained events come from a pool, so each one is recycled after dispatch.
            event.recycle();
        }
    }

    /** Opens the subject popup, checks the subjects it offers and picks one. */
    void pick(String offered, String subject) throws InterruptedException {
        GridView grid = (GridView) openPopupWith(main.findViewById(R.id.tv_selector_all_subject), R.id.gv_subject_filter, 1)
                .getContentView().findViewById(R.id.gv_subject_filter);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((CourseAndRecordSubjectSource) grid.getItemAtPosition(i)).getSubjectOrCurrPlanName());
        }
        // The offered subjects must match exactly, in grid order and joined by single spaces.
        assertEquals(offered, String.join(" ", names));
        // The picked subject's index in the grid is its adapter position.
        grid.performItemClick(null, names.indexOf(subject), 0);
    }

    String label() {
        return ((TextView) main.findViewById(R.id.tv_selector_all_subject)).getText().toString();
    }

    @Test
    public void coursesAndRecordsFilteredByPickedSubject() throws Exception {
        openMain();
        waitFor(() -> lessons().contains("物理/动量守恒 英语/阅读理解"));
        // This lesson belongs only to the records, so the course tab must not list it.
        assertFalse(lessons().contains("牛顿运动定律"));
        pick("全部学科 数学 物理 英语", "物理");
        waitFor(() -> lessons().equals("物理/动量守恒"));
        assertEquals("物理", label());
        // The course count in the header follows the subject filter.
        waitFor(() -> "1节课".equals(((TextView) main.findViewById(R.id.tv_top_course_count)).getText().toString()));

        showRecords();
        waitFor(() -> lessons().equals("物理/牛顿运动定律 数学/函数与导数"));
        // The filter is per tab: the course tab's pick does not carry over to the records.
        assertEquals("全部学科", label());
        pick("全部学科 数学 物理", "数学");
        waitFor(() -> lessons().equals("数学/函数与导数"));
        assertEquals("数学", label());
        pick("全部学科 数学 物理", "全部学科");
        waitFor(() -> lessons().equals("物理/牛顿运动定律 数学/函数与导数"));
    }

    @Test
    public void galleryAndListKeepInStepByMonth() throws Exception {
        // One lesson next month and five more two months ahead, giving the list over ten rows so
        // it can scroll between sections.
        server.list("lessonPlans").add(lesson(201, 1, "立体几何"));
        for (int id = 202; id < 207; id++) {
            server.list("lessonPlans").add(lesson(id, 2, "电磁感应"));
        }
        openMain();
        // Index > 0 requires the later month not to be the gallery's first item.
        waitFor(() -> galleryIndexOf(month(2)) > 0 && list().getCount() > 10);
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) list().getAdapter();

        // the user touches the gallery and it settles on a month (its fling never ends under the test clock,
        // so the selection is set as the fling would set it): the list scrolls to that month's section
        touch(gallery(), 50, 20);
        gallery().setSelection(galleryIndexOf(month(2)));
        // The list's first visible row must be the section start that getPositionForDate reports
        // for that month.
        waitFor(() -> list().getFirstVisiblePosition() == adapter.getPositionForDate(month(2)));

        // the list scrolled back into the month before moves the gallery to it
        touch(list(), 50, 100, 100);
        // One past the section start of the earlier month, so the first visible row is a lesson of
        // that month.
        list().setSelection(adapter.getPositionForDate(month(1)) + 1);
        waitFor(() -> gallery().getSelectedItemPosition() == galleryIndexOf(month(1)));
    }

    @Test
    public void pullToRefreshReloadsBothLists() throws Exception {
        openMain();
        waitFor(() -> lessons().contains("动量守恒"));
        server.list("lessonPlans").add(lesson(203, 1, "完形填空"));
        // DOWN 10, MOVE 40, MOVE 400, UP 400: a long downward pull that triggers the refresh
        // frame.
        touch(main.findViewById(R.id.store_house_ptr_frame), 100, 10, 40, 400, 400);
        waitFor(() -> lessons().contains("完形填空") && galleryIndexOf(month(1)) >= 0);
        // First and last index being equal means the lesson appears once, so the refresh replaced
        // the list instead of appending.
        assertEquals(lessons().indexOf("动量守恒"), lessons().lastIndexOf("动量守恒"));
    }

    /** Whether each month shows once in the gallery. */
    boolean galleryMonthsOnce() {
        // Set.add returns false on a repeated month.
        Set<String> months = new HashSet<String>();
        for (int i = 0; i < gallery().getCount(); i++) {
            if (!months.add(((CourseAndRecordTopCourse) gallery().getItemAtPosition(i)).getLessonYearMonth())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void reloadsBeforeAnyRefreshOrPickReplaceTheLists() throws Exception {
        NewCourseFragment.subjectPicked = false;   // as when the app starts: no subject picked yet
        NewClassRecordFragment.subjectPicked = false;
        storeAccount("13800000001");
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        main = controller.get();
        waitFor(() -> lessons().contains("动量守恒") && gallery().getCount() > 0);
        // the course tab asked to reload when it comes back
        server.list("lessonPlans").add(lesson(203, 1, "完形填空"));
        // The static flag is set before pause/resume so the course tab reloads on resume.
        NewCourseFragment.refreshOnResume = true;
        controller.pause().resume();
        waitFor(() -> lessons().contains("完形填空") && galleryIndexOf(month(1)) >= 0);
        assertEquals(lessons().indexOf("动量守恒"), lessons().lastIndexOf("动量守恒"));
        assertTrue(galleryMonthsOnce());

        // the records' lessons fail to come but their months do; a tap on the empty header opens nothing
        Map<String, LocalServer.Route> routes = ReflectionHelpers.getField(server, "routes");
        LocalServer.Route lessons = routes.get("/appLearn/getUserDtailLessonPlan");
        // A one-shot override: the first request puts the original route back, then throws a Reply
        // with code 0 so only that call fails; later requests, including the retry below, get real
        // data.
        server.route("/appLearn/getUserDtailLessonPlan", request -> {
            server.route("/appLearn/getUserDtailLessonPlan", lessons);
            throw new LocalServer.Reply(0, "获取用户详细上课记录或者近期课程列表为空！");
        });
        showRecords();
        waitFor(() -> texts(list()).contains("暂无上课记录") && gallery().getCount() > 0);
        // Position 0 is the empty header, and tapping it must start no activity.
        list().performItemClick(null, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // the retry shows each month once
        server.list("lessonPlans").add(lesson(204, -3, "电磁感应"));
        main.findViewById(R.id.rl_no_data_empty_container).performClick();
        waitFor(() -> lessons().contains("电磁感应") && galleryIndexOf(month(-3)) >= 0);
        assertTrue(galleryMonthsOnce());
    }

    @Test
    public void recordsReloadWithoutLessonsEmptiesListAndGallery() throws Exception {
        openMain();
        showRecords();
        waitFor(() -> lessons().equals("物理/牛顿运动定律 数学/函数与导数") && gallery().getCount() > 0);
        server.list("lessonPlans").clear();
        touch(main.findViewById(R.id.store_house_ptr_frame), 100, 10, 40, 400, 400);
        waitFor(() -> texts(list()).contains("暂无上课记录") && gallery().getCount() == 0);
        assertEquals("", lessons());
    }

    void pointAt(int port) {
        // The app's server base URL comes from this property, and DataManagerFactory is
        // initialized again so the new URL is picked up.
        System.setProperty("learningcenter.server", "http://127.0.0.1:" + port);
        DataManagerFactory.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emptyResultAndNetworkErrorShowHeadersThatRetry() throws Exception {
        // A copy of the seeded lessons is kept so they can be restored after clearing.
        List<Object> seeded = new ArrayList<Object>(server.list("lessonPlans"));
        server.list("lessonPlans").clear();
        openMain();
        waitFor(() -> texts(list()).contains("暂无课程安排"));
        assertEquals(0, gallery().getCount());
        server.list("lessonPlans").addAll(seeded);
        main.findViewById(R.id.rl_no_data_empty_container).performClick();
        waitFor(() -> lessons().contains("动量守恒") && gallery().getCount() > 0);
        assertFalse(texts(list()).contains("暂无课程安排"));

        // Binding port 0 takes a free port; closing it leaves a port with nothing listening, so
        // requests there fail to connect.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        pointAt(free.getLocalPort());
        showRecords();
        waitFor(() -> texts(list()).contains("网络不给力，点击重试"));
        // After a network error the gallery is hidden, while the empty result above only left it
        // with no items.
        assertEquals(View.GONE, gallery().getVisibility());
        // The app is pointed back at the local server before the retry.
        pointAt(server.port());
        main.findViewById(R.id.rl_no_data_empty_container).performClick();
        waitFor(() -> lessons().contains("牛顿运动定律") && gallery().getVisibility() == View.VISIBLE);
    }
}
