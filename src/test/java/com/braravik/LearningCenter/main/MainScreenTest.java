/*
 * Exercises the older MainActivity against the local server: side menu and tabs, the password
 * check dialogs, pushes that drive the in-class bar, the recent-class calendar with its day list,
 * and the study record list with its filter and review notes. Each test first edits the server's
 * seeded lists, then calls start(), which stores an account, builds the activity and waits until
 * the first load is over. Lists are read by inflating every adapter row and joining its texts, so
 * assertions compare strings such as "19:00~21:00/…/teacher". Lesson times come from at() and
 * place(), relative to the current clock, so no test depends on the seeded dates.
 */
package com.braravik.LearningCenter.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.ForgetModifyPwdActivity;
import com.braravik.LearningCenter.account.ForgetPwdActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.recentClass.viewModel.CalendarView;
import com.braravik.LearningCenter.studyRecord.CommentsActivity;
import com.braravik.LearningCenter.studyRecord.ReviewNotesActivity;
import com.braravik.LearningCenter.studyRecord.view.ReviewNotesChatAdapter;
import com.braravik.LearningCenter.user.SettingActivity;
import com.braravik.LearningCenter.user.UserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older main screen: side menu, tabs, pushes and the in-class bar, recent classes, study record. */
public class MainScreenTest extends AppTestCase {

    /**
     * The server's timestamp format, used both to write lesson times and to build an end time a
     * few seconds ahead.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A single back key-down event, reused for every back press.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private MainActivity start() throws Exception {
        storeAccount("13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recent-class title "近期课表|今天" plus a dialog that was shown and is now closed mean the
        // first data load ended; tests that read lists right after start rely on this.
        waitFor(() -> title(activity).equals("近期课表|今天") && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private MainActivity startOnRecords() throws Exception {
        MainActivity activity = start();
        ((RadioButton) activity.findViewById(R.id.action_study_record)).performClick();
        // The records tab fills its list asynchronously, so this waits for the list view and at
        // least one row.
        waitFor(() -> activity.findViewById(R.id.lv_study_record) != null && records(activity).size() > 0);
        return activity;
    }

    private static String next(Activity activity) throws Exception {
        // Each call takes the next started intent, so calls made in sequence see the screens in
        // the order they were started.
        return waitForNextActivity(activity).getComponent().getClassName();
    }

    private static String title(MainActivity activity) {
        // Title and function texts joined by "|", e.g. "上课记录|筛选" on the records tab.
        return ((TextView) activity.findViewById(R.id.action_title)).getText() + "|" + ((TextView) activity.findViewById(R.id.action_function)).getText();
    }

    /** The rows of a list, each row's texts joined by "/". */
    private static List<String> rows(MainActivity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        // A missing adapter gives an empty list; rows are inflated fresh with a null convertView,
        // so every row is read, not only the visible ones.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Line breaks inside a row become "/" so a multi-line row compares as one string.
            rows.add(texts(list.getAdapter().getView(i, null, list)).replace('\n', '/'));
        }
        return rows;
    }

    private static List<String> recent(MainActivity activity) {
        return rows(activity, R.id.lv_recent_class);
    }

    private static List<String> records(MainActivity activity) {
        return rows(activity, R.id.lv_study_record);
    }

    private static String at(int minutes) {
        // The multiplication is done in long; at(-10) is ten minutes ago and at(120) is two hours
        // ahead, both in TIME's format.
        return TIME.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** Sets a lesson's (index in the data) times (real start null: none) and status. */
    private JSONObject lesson(int index, String from, String realFrom, String to, int status) {
        // The seeded JSON object is changed in place, so the server returns the new values on its
        // next request.
        JSONObject lesson = server.list("lessonPlans").getJSONObject(index);
        lesson.put("planStartTime", from);
        lesson.put("realPlanStartTime", realFrom);
        lesson.put("planEndTime", to);
        lesson.put("status", status);
        return lesson;
    }

    /** Puts a lesson on the given day, 19:00 to 21:00. */
    private void place(int index, Calendar day, int status) {
        // The pattern ends in a space so that date + "19:00:00" forms a full timestamp.
        String date = new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime());
        lesson(index, date + "19:00:00", date + "19:00:00", date + "21:00:00", status);
    }

    /** Taps the calendar's cell number index (0..41, by weeks from the Sunday on or before the 1st). */
    private static void tapCell(CalendarView calendar, int index) {
        // The calendar's header is taken as 30 dp, converted to pixels; the height below it splits
        // into 6 week rows and the width into 7 columns.
        float header = 30 * calendar.getResources().getDisplayMetrics().density;
        // Cell centres: index 41 gives column 6, row 5 (the bottom-right cell); index 8 gives
        // column 1, row 1.
        float x = calendar.getWidth() / 7f * (index % 7 + 0.5f), y = header + (calendar.getHeight() - header) / 6f * (index / 7 + 0.5f);
        // A down and an up at the same point form a tap on that cell; event times don't matter
        // here.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The study record's filter: taps the subject and the time range, and confirms. */
    private static void filter(MainActivity activity, int subject, int timeId) throws InterruptedException {
        activity.findViewById(R.id.action_function).performClick();
        // The filter opens as a popup window, found as the application's latest one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView subjects = (GridView) popup.findViewById(R.id.gv_review_selector_subject);
        waitFor(() -> subjects.getAdapter().getCount() > subject);   // the subjects may still be on their way
        // Position and id are both the subject index, counted from 0 in the adapter.
        subjects.performItemClick(subjects.getAdapter().getView(subject, null, subjects), subject, subject);
        popup.findViewById(timeId).performClick();
        popup.findViewById(R.id.tv_review_selector_confirm).performClick();
    }

    @Test
    public void opensWithUserInMenuTabsSwitchAndBackAsks() throws Exception {
        // The server's user gets a head image URL and a score with a fraction before login.
        server.list("users").getJSONObject(0).put("headImageUrl", "http://images.example/head1.png");
        server.list("users").getJSONObject(0).put("score", 612.5);   // a decimal is stored too
        MainActivity activity = start();
        assertEquals("张小明", ((TextView) activity.findViewById(R.id.iv_sliding_menu_user_name)).getText().toString());
        assertEquals("http://images.example/head1.png", DataManagerFactory.localManager().getUser().get("headImageUrl"));
        // The score 612.5 is kept locally as the long 612, without its fraction.
        assertEquals(612L, DataManagerFactory.localManager().getUser().get("score"));

        ((RadioButton) activity.findViewById(R.id.action_study_record)).performClick();
        // On the records tab the calendar of the recent-class view is no longer in the layout.
        waitFor(() -> title(activity).equals("上课记录|筛选") && activity.findViewById(R.id.calendar) == null);
        ((RadioButton) activity.findViewById(R.id.action_study_task)).performClick();
        waitFor(() -> title(activity).startsWith("学习任务"));
        ((RadioButton) activity.findViewById(R.id.action_recent_class)).performClick();
        // Back on recent classes, the records list is gone again.
        waitFor(() -> title(activity).equals("近期课表|今天") && activity.findViewById(R.id.lv_study_record) == null);

        activity.findViewById(R.id.action_user_head_icon).performClick();
        // The head icon opens the side menu, so its settings entry becomes visible.
        assertTrue(activity.findViewById(R.id.tv_sliding_menu_setting).isShown());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);   // closes the menu only
        assertFalse(activity.findViewById(R.id.tv_sliding_menu_setting).isShown());
        // With the menu closed, back asks whether to quit instead of finishing at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(dialogText().contains("真的要退出"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sideMenuOpensInfoSettingsAndChecksOldPassword() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.action_user_head_icon).performClick();
        activity.findViewById(R.id.tv_sliding_menu_person_info).performClick();
        // Each menu entry starts its screen; next() consumes each intent, so they are checked one
        // by one.
        assertEquals(UserDetailActivity.class.getName(), next(activity));
        activity.findViewById(R.id.tv_sliding_menu_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(activity));

        // a wrong old password offers the forgotten-password screen, the right one goes on to the new one
        for (String password : new String[]{"wrong999", "abc12345"}) {
            // Each pass opens a new old-password dialog.
            activity.findViewById(R.id.tv_sliding_menu_change_password).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialogText().contains("验证原密码"));
            ((TextView) dialog.findViewById(R.id.clear_ed_dialog_old_pwd)).setText(password);
            dialog.findViewById(R.id.btn_dialog_yes).performClick();
            // The dialog closes for both passwords; the answer comes later.
            assertFalse(dialog.isShowing());
        }
        // The first screen started belongs to the right password, which opens
        // ForgetModifyPwdActivity with the old password and 100 as its extras; the wrong password
        // answers with a dialog instead.
        Intent next = waitForNextActivity(activity);
        assertEquals(ForgetModifyPwdActivity.class.getName() + "/abc12345/100", next.getComponent().getClassName() + "/" + next.getStringExtra("oldPwd") + "/" + next.getIntExtra("SetNewPwdActivity", 0));
        waitFor(() -> dialogText().contains("密码错了"));
        // Declining in the wrong-password dialog leads to ForgetPwdActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(ForgetPwdActivity.class.getName(), next(activity));
    }

    @Test
    public void lessonPushShowsInClassBarThatOpensTheRoom() throws Exception {
        lesson(2, at(3), at(3), at(120), 1);   // planned to start in 3 minutes: no bar yet
        MainActivity activity = start();
        // Before the lesson has started, no in-class bar is shown.
        assertNull(activity.findViewById(R.id.tv_alert_frame));

        String started = at(-1);   // the teacher starts it now
        // An infoType 1 push for lesson 103 with a start one minute ago makes the bar appear.
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), "", "{infoType:1,planStartTime:'" + started + "',lessonPlanId:103}");
        waitFor(() -> activity.findViewById(R.id.tv_alert_frame) != null);
        activity.findViewById(R.id.tv_alert_frame).performClick();
        assertTrue(dialogText().contains("做好上课的准备了么"));
        // Confirming the readiness dialog opens the classroom for the pushed lesson.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        LessonPlan lesson = (LessonPlan) waitForNextActivity(activity).getSerializableExtra("data");   // to StudyInRoomInitActivity
        // The passed LessonPlan carries the pushed id and, as its real start, the pushed start
        // time.
        assertEquals("103/" + started, lesson.getLessonPlanId() + "/" + lesson.getRealPlanStartTime());
    }

    @Test
    public void teacherInClassPushKeepsRecentClassesAndShowsThePushedDay() throws Exception {
        Calendar other = Calendar.getInstance();
        // The 1st of this month, or the 2nd when today is the 1st, so the day is other than today
        // but in the shown month.
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        place(0, other, 1);
        MainActivity activity = start();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
        // An infoType 2 push for lesson 101 on that day shows the teacher-in-class dialog.
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), "", "{infoType:2,planStartTime:'" + day + " 19:00:00',lessonPlanId:101}");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().contains("老师已经进入课堂啦"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After "ok" the recent-class list stays and shows the lesson of the pushed day.
        waitFor(() -> activity.findViewById(R.id.lv_recent_class) != null && recent(activity).toString().contains("函数与导数人教版"));
    }

    @Test
    public void inClassBarFollowsLessonTimes() throws Exception {
        lesson(2, at(-10), at(-10), at(60), 3);   // finished early, inside its planned time: no bar
        MainActivity activity = start();
        // Status 3 inside its planned time shows no bar.
        assertNull(activity.findViewById(R.id.tv_alert_frame));

        // one started for real before its plan, one under way with no real start: the bar shows till the last ends
        lesson(2, at(2), at(-1), TIME.format(new Date(System.currentTimeMillis() + 3000)), 2);
        // The clone copies the end time just set, so both lessons end three seconds from now.
        JSONObject other = (JSONObject) server.list("lessonPlans").getJSONObject(2).clone();
        other.put("lessonPlanId", 106);
        other.put("planStartTime", at(-1));
        other.put("realPlanStartTime", null);
        server.list("lessonPlans").add(other);
        // The reload picks up both edited lessons from the server.
        activity.findViewById(R.id.action_function).performClick();   // "今天" reloads the month
        waitFor(() -> activity.findViewById(R.id.tv_alert_frame) != null);
        // Both lessons end within three seconds, so the bar disappears once that time passes,
        // without another reload.
        waitFor(() -> activity.findViewById(R.id.tv_alert_frame) == null);
    }

    @Test
    public void dayListsItsLessonsAndFinishedOneOpensComments() throws Exception {
        Calendar other = Calendar.getInstance(), away = Calendar.getInstance();
        int day = other.get(Calendar.DAY_OF_MONTH);
        // Same choice as above: the 1st, or the 2nd when today is the 1st, in the current month.
        other.set(Calendar.DAY_OF_MONTH, day == 1 ? 2 : 1);
        place(0, other, 3);
        // Two months back, this lesson lies outside the shown month and must not be listed.
        away.add(Calendar.MONTH, -2);
        place(1, away, 3);
        MainActivity activity = start();
        waitFor(() -> !recent(activity).isEmpty());
        assertTrue(recent(activity).get(0).contains("数列人教版/王老师"));   // today's lesson
        ListView list = (ListView) activity.findViewById(R.id.lv_recent_class);
        // Today's lesson isn't finished, so tapping it shows the "not finished yet" dialog instead
        // of opening comments.
        list.performItemClick(null, 0, 0);
        assertTrue(dialogText().contains("这节课还未上完哦~"));

        other.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on the Sunday on or before the 1st, so the 1st sits at DAY_OF_WEEK - 1
        // (Sunday is 1, giving cell 0); when today is the 1st the lesson is on the 2nd, one cell
        // further. Example: a 1st on a Wednesday (4) is cell 3.
        tapCell((CalendarView) activity.findViewById(R.id.calendar), other.get(Calendar.DAY_OF_WEEK) - 1 + (day == 1 ? 1 : 0));
        // Only the placed lesson is listed, with its 19:00 to 21:00 times.
        assertTrue(recent(activity).toString().matches("\\[19:00~21:00/.*函数与导数人教版/王老师]"));
        list.performItemClick(null, 0, 0);
        // The started intent is turned into a running CommentsActivity by hand, as nothing here
        // starts it by itself.
        CommentsActivity commentsActivity = Robolectric.buildActivity(CommentsActivity.class, waitForNextActivity(activity)).setup().get();
        TextView comment = (TextView) commentsActivity.findViewById(R.id.tv_check_comment_teacher_comment);
        waitFor(() -> "课堂专注，导数计算需多练习。".equals(comment.getText().toString()));
        commentsActivity.findViewById(R.id.ib_action_back).performClick();   // back goes to the study record tab
        // Back from comments starts a MainActivity that opens on the study record tab.
        MainActivity records = Robolectric.buildActivity(MainActivity.class, waitForNextActivity(commentsActivity)).setup().get();
        waitFor(() -> records.findViewById(R.id.lv_study_record) != null && records.findViewById(R.id.lv_study_record).isShown());
    }

    @Test
    public void monthButtonsLoadThatMonthOtherMonthDaysClearAndTodayReturns() throws Exception {
        Calendar now = Calendar.getInstance(), next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // The same day of month in the next month, clamped to its length: on the 31st with a
        // 30-day next month this gives the 30th.
        next.set(Calendar.DAY_OF_MONTH, Math.min(now.get(Calendar.DAY_OF_MONTH), next.getActualMaximum(Calendar.DAY_OF_MONTH)));
        place(3, next, 1);   // on the day "next month" selects
        MainActivity activity = start();
        CalendarView calendar = (CalendarView) activity.findViewById(R.id.calendar);
        TextView month = (TextView) activity.findViewById(R.id.calendarCenter);

        activity.findViewById(R.id.img_btn_to_next_month).performClick();
        assertEquals(next.get(Calendar.YEAR) + " 年 " + (next.get(Calendar.MONTH) + 1) + " 月", month.getText().toString());
        // The next month's data is loaded, and the placed lesson is listed for the selected day.
        waitFor(() -> recent(activity).size() == 1 && recent(activity).get(0).contains("动量守恒人教版/李老师"));
        tapCell(calendar, 41);   // the grid's last cell is always in the month after
        // A day in the month after holds no lesson, so the list clears.
        assertEquals(0, recent(activity).size());

        activity.findViewById(R.id.action_function).performClick();   // "今天"
        assertEquals(now.get(Calendar.YEAR) + " 年 " + (now.get(Calendar.MONTH) + 1) + " 月", month.getText().toString());
        // "今天" returns to this month and lists today's seeded lesson again.
        waitFor(() -> !recent(activity).isEmpty() && recent(activity).get(0).contains("数列人教版"));
    }

    @Test
    public void recordsListFinishedLessonsAndFilterBySubjectAndTime() throws Exception {
        Calendar day = Calendar.getInstance();
        // Forty days back puts lesson 101 outside the one-month range while keeping it finished
        // (status 3).
        day.add(Calendar.DAY_OF_MONTH, -40);
        place(0, day, 3);   // lesson 101
        MainActivity activity = startOnRecords();
        // Two finished lessons, newest first: the seeded one, then lesson 101.
        assertEquals(2, records(activity).size());
        assertTrue(records(activity).get(0).endsWith(",19:00:00/牛顿运动定律,人教版/李老师"));
        // Rows start with the date as MM-dd and the start time, joined by a comma.
        assertTrue(records(activity).get(1).startsWith(new SimpleDateFormat("MM-dd").format(day.getTime()) + ",19:00:00/函数与导数"));

        filter(activity, 1, R.id.tv_review_selector_time_all);   // subjects: 全部, 数学, 物理, 英语
        waitFor(() -> records(activity).size() == 1 && records(activity).get(0).contains("函数与导数"));
        // All subjects, but only the last month: lesson 101 falls out.
        filter(activity, 0, R.id.tv_review_selector_time_one_month);
        waitFor(() -> records(activity).size() == 1 && records(activity).get(0).contains("牛顿运动定律"));
        filter(activity, 3, R.id.tv_review_selector_time_all);   // English has no finished lesson: the list is empty
        waitFor(() -> records(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_study_record_empty).getVisibility());
        // An empty result leaves no dialog showing, only the empty-list text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lessonOpensCommentsAndReviewNotesPageByPage() throws Exception {
        MainActivity activity = startOnRecords();
        ListView list = (ListView) activity.findViewById(R.id.lv_study_record);
        View row = list.getAdapter().getView(1, null, list);   // lesson 101
        row.findViewById(R.id.tv_study_record_review_check_comment).performClick();
        // The comment button opens CommentsActivity for that lesson.
        assertEquals(CommentsActivity.class.getName(), next(activity));
        row.findViewById(R.id.tv_study_record_review_teach_notes).performClick();
        ReviewNotesActivity review = Robolectric.buildActivity(ReviewNotesActivity.class, waitForNextActivity(activity)).setup().get();
        ViewPager pager = (ViewPager) review.findViewById(R.id.review_note_vp);
        TextView title = (TextView) review.findViewById(R.id.review_note_tvTitle);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());   // quiz 1, its board page, quiz 2
        assertEquals("题目1", title.getText().toString());
        pager.setCurrentItem(1);
        // The board page keeps its quiz's title.
        assertEquals("题目1", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("题目2", title.getText().toString());
        review.findViewById(R.id.review_note_btnChat).performClick();
        // Quiz 2 has no chat entries, so a dialog says so.
        assertTrue(dialogText().contains("暂无聊天记录"));
        pager.setCurrentItem(0);
        review.findViewById(R.id.review_note_btnChat).performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.review_note_chat).getVisibility());
        ReviewNotesChatAdapter chat = (ReviewNotesChatAdapter) ((ListView) review.findViewById(R.id.review_note_list)).getAdapter();
        assertEquals(3, chat.getCount());
        assertEquals("f'(x) = 3x²，所以是 3", chat.getItem(1).getContent());
        assertEquals("1/0", chat.getItemViewType(0) + "/" + chat.getItemViewType(1));   // teacher's, user's own

        // the page changes while the first chat entry is still being measured in its hidden web view
        ViewGroup content = (ViewGroup) review.findViewById(android.R.id.content);
        // The hidden measuring web view is the last child added to the content view.
        android.webkit.WebView measuring = (android.webkit.WebView) content.getChildAt(content.getChildCount() - 1);
        pager.setCurrentItem(1);
        shadowOf(measuring).getWebViewClient().onPageFinished(measuring, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The measurement for the old page finishes after the page changed, and the chat list
        // stays empty.
        assertEquals(0, chat.getCount());
    }

    @Test
    public void lessonWithoutQuizzesHasNoNotes() throws Exception {
        // Lesson 102 is the first record row; with its quizzes removed it has no notes.
        server.list("lessonQuizzes").removeIf(q -> ((JSONObject) q).getIntValue("lessonPlanId") == 102);
        MainActivity activity = startOnRecords();
        ListView list = (ListView) activity.findViewById(R.id.lv_study_record);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_study_record_review_teach_notes).performClick();
        ReviewNotesActivity review = Robolectric.buildActivity(ReviewNotesActivity.class, waitForNextActivity(activity)).setup().get();
        waitFor(() -> dialogText().contains("本课程无讲义"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Confirming the "no notes" dialog finishes the review screen.
        assertTrue(review.isFinishing());
    }
}
