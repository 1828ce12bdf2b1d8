/*
 * Drives the schoolbag's homework lists on the main screen against the test server: four tabbed
 * pages (all, unfinished, to correct, corrected), paging on pull-up, a subject filter popup, and
 * headers for empty and failed loads. Rows are read by asking each list's adapter for fresh views
 * and joining their texts, so a page that is not built yet reads as empty and waits simply poll.
 * Network failures are produced by pointing the app at a closed local port and then back at
 * server.port(), and each switch re-initializes DataManagerFactory. The chosen subject lives in
 * static fields of NewSchoolBagFragment, which are reset before every test.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkListTest extends AppTestCase {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private NewMainActivity main;

    @Before
    public void openSchoolbag() {
        // The subject choice is static and would otherwise carry over from an earlier test and
        // filter every list.
        NewSchoolBagFragment.selectedSubjectId = null;
        NewSchoolBagFragment.subjectFiltered = false;
        storeAccount("13800000001");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Unlike the answer tests, no test here destroys a screen itself, so every controller
            // is shut down without a check.
            controller.pause().stop().destroy();
        }
    }

    private void startSchoolbag() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        started.add(controller);
        main = controller.get();
        // The schoolbag tab is opened by clicking it, as a user would; its pages load their lists
        // after that.
        main.findViewById(R.id.ll_main_schoolbag_container).performClick();
    }

    /** The list of the homework page at the position (0 all, 1 unfinished, 2 to correct, 3 corrected). */
    private ListView list(int position) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_fragment_schoolbag + ":" + position);
        // Null while the page fragment or its view does not exist yet, which rows turns into an
        // empty list.
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list_view_homework_kinds_of_select);
    }

    /** What each row of the list shows (headers and footers included). */
    private List<String> rows(int position) {
        List<String> rows = new ArrayList<>();
        ListView list = list(position);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row gets a newly built view (null convertView), so the text reflects the
            // adapter's current data and not a recycled child.
            rows.add(texts(adapter.getView(i, null, list)).replace('\n', ' '));
        }
        return rows;
    }

    private void addHomeworks(int count, int status, int subjectId) {
        for (int i = 0; i < count; i++) {
            // Ids run from 2000 and names end in the index. startTime falls one day (86400000 ms)
            // per index, so index 10 is the oldest and lists last.
            server.list("homeworks").add(JSON.parseObject("{homeWorkId:" + (2000 + i) + ",userId:1,name:'课时练习" + i + "',currPlanName:'初三英语语法班',subjectId:"
                    + subjectId + ",status:" + status + ",startTime:" + (1710000000000L - i * 86400000L) + ",endTime:1719000000000}"));
        }
    }

    /** A finger drag over the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves, 10 ms apart: dragging from 780 to 20, the fifth move is at
            // 400 and the UP follows at 120 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Points the app at the port; a closed one gives it network errors. */
    private void pointAt(int port) {
        System.setProperty("learningcenter.server", "http://127.0.0.1:" + port);
        // The base URL is read when DataManagerFactory initializes, so setting the property alone
        // would not take effect.
        DataManagerFactory.initialize(RuntimeEnvironment.getApplication());
    }

    private static int closedPort() throws Exception {
        // Port 0 asks for any free port; once the socket is closed nothing listens there, so the
        // app's requests are refused. getLocalPort still reports the port after close.
        ServerSocket free = new ServerSocket(0);
        free.close();
        return free.getLocalPort();
    }

    /** Pulls the list of the page down from its top, or up from the row given. */
    private void pull(int position, boolean down, int lastRow) throws InterruptedException {
        ListView list = list(position);
        // Waits for the previous pull's bounce-back to finish, so a new drag starts from a resting
        // list.
        waitFor(() -> list.getTranslationY() == 0);
        if (!down) {
            list.setSelection(lastRow);
            waitFor(() -> list.getLastVisiblePosition() == lastRow);
        }
        View layout = (View) list.getParent();
        // The drag runs on the list's parent layout, 20 px inside its top and bottom edges: top to
        // bottom to refresh, bottom to top to load more.
        drag(layout, down ? 20 : layout.getHeight() - 20, down ? layout.getHeight() - 20 : 20);
    }

    private void tapHeader(int position) {
        // The error or empty header is row 0, and its retry click works on a freshly built header
        // view.
        list(position).getAdapter().getView(0, null, list(position)).findViewById(R.id.rl_no_data_empty_container).performClick();
    }

    private void pickSubject(int index) throws InterruptedException {
        // openPopupWith presses the subject button until the popup containing the subject grid
        // shows its 4 cells.
        GridView subjects = (GridView) openPopupWith(main.findViewById(R.id.tv_homework_all_subject_btn), R.id.gv_hw_filter_subject, 4)
                .getContentView().findViewById(R.id.gv_hw_filter_subject);
        waitFor(() -> subjects.getChildCount() == 4);
        subjects.performItemClick(subjects.getChildAt(index), index, index);
    }

    @Test
    public void listsShowEachStateAndLoadMoreOnPullUp() throws Exception {
        // 11 unfinished homeworks of subject 3 are added to the 4 seeded ones, so the all list has
        // 15 rows on a page size of 10.
        addHomeworks(11, 0, 3);
        startSchoolbag();
        waitFor(() -> rows(0).size() == 10);
        assertTrue(rows(0).get(0), rows(0).get(0).startsWith("未完成 英语 现在完成时专项练习"));
        assertTrue(rows(0).get(2).startsWith("待批改 物理 液体压强课后作业"));
        assertTrue(rows(0).get(3).startsWith("已批改 数学 全等三角形单元测验"));

        ListView all = list(0);
        all.setSelection(9);
        waitFor(() -> all.getLastVisiblePosition() == 9);
        View layout = (View) all.getParent();
        drag(layout, layout.getHeight() - 20, 20);
        // The first pull-up from row 9 brings the second page: 10 + 5 = 15 rows, with the oldest
        // added homework last.
        waitFor(() -> rows(0).size() == 15);
        assertTrue(rows(0).get(14).contains("课时练习10"));
        waitFor(() -> all.getTranslationY() == 0);
        all.setSelection(14);
        waitFor(() -> all.getLastVisiblePosition() == 14);
        drag(layout, layout.getHeight() - 20, 20);
        waitFor(() -> rows(0).size() == 16);
        // A further pull-up finds nothing more and adds a single footer row as the 16th.
        assertEquals("没有更多了", rows(0).get(15));
        // a subject picked after the pull-up lists that subject's homework alone; then all subjects again
        pickSubject(1);
        waitFor(() -> rows(0).get(0).contains("一元二次方程练习"));
        // After the filter, only the seeded homework of the picked subject may remain; at most 3
        // rows also allows a footer.
        assertTrue(rows(0).toString(), rows(0).size() <= 3 && rows(0).get(1).contains("全等三角形单元测验"));
        // Back to all subjects so the other tabs list without a filter.
        pickSubject(0);

        main.findViewById(R.id.tv_homework_corrected_tab).performClick();
        waitFor(() -> rows(3).size() == 1);
        assertTrue(rows(3).get(0).startsWith("已批改 数学 全等三角形单元测验"));
        main.findViewById(R.id.tv_homework_uncorrect_tab).performClick();
        waitFor(() -> rows(2).size() == 1);
        assertTrue(rows(2).get(0).startsWith("待批改 物理 液体压强课后作业"));
    }

    @Test
    public void retryAfterAFailedPullUpLetsTheNextPullUpBringPageTwo() throws Exception {
        for (int status = 0; status < 3; status++) {
            // 33 added homeworks: 11 each with status 0, 1 and 2, all of subject 3.
            addHomeworks(11, status, 3);
        }
        int[] tabs = {R.id.tv_homework_all_tab, R.id.tv_homework_unfinished_tab, R.id.tv_homework_uncorrect_tab, R.id.tv_homework_corrected_tab};
        // the 11th row of each list: seeded homework first, then 课时练习0.. (three of each in the whole list)
        String[] eleventh = {"课时练习2", "课时练习8", "课时练习9", "课时练习9"};
        startSchoolbag();
        waitFor(() -> rows(0).size() == 10);
        for (int i = 0; i < 4; i++) {
            // Copied into a final local so the waiting lambdas can use it.
            int position = i;
            main.findViewById(tabs[position]).performClick();
            waitFor(() -> rows(position).size() == 10);
            pointAt(closedPort());
            pull(position, false, 9);
            // A failed load-more replaces the whole list with the single network-error header.
            waitFor(() -> rows(position).equals(Collections.singletonList("网络不给力，点击重试")));
            pointAt(server.port());
            tapHeader(position);
            // Retrying reloads the first page of 10 rows; the next pull-up must then bring page
            // two and not repeat page one.
            waitFor(() -> rows(position).size() == 10);
            pull(position, false, 9);
            waitFor(() -> rows(position).size() > 10);
            // Traced for the all tab: 4 seeded rows, then each 课时练习 index three times, so rows 4–9
            // hold indices 0 and 1 and row 10 holds index 2. The unfinished list has 2 seeded
            // rows, so row 10 is index 8; the other two have 1 seeded row, giving index 9.
            assertTrue(rows(position).toString(), rows(position).get(10).contains(eleventh[position]));
        }
    }

    @Test
    public void emptyResultAndNetworkErrorEachShowTheirOwnHeader() throws Exception {
        server.list("homeworks").clear();
        startSchoolbag();
        // Page 1 is built as the neighbour of page 0, so it loads and shows its empty header
        // without being selected.
        waitFor(() -> rows(1).equals(Collections.singletonList("暂时还没有作业哦")));
        main.findViewById(R.id.tv_homework_unfinished_tab).performClick();
        pointAt(closedPort());
        // A pull-down refresh against the closed port turns the empty tip into the network-error
        // header.
        pull(1, true, 0);
        waitFor(() -> rows(1).equals(Collections.singletonList("网络不给力，点击重试")));
        pointAt(server.port());
        tapHeader(1);
        waitFor(() -> rows(1).equals(Collections.singletonList("暂时还没有作业哦")));
    }

    @Test
    public void subjectFilterReloadsListsAndARowOpensItsHomework() throws Exception {
        startSchoolbag();
        // Seeded data alone: 4 homeworks in all, 2 of them unfinished.
        waitFor(() -> rows(0).size() == 4 && rows(1).size() == 2);
        PopupWindow popup = openPopupWith(main.findViewById(R.id.tv_homework_all_subject_btn), R.id.gv_hw_filter_subject, 4);
        GridView subjects = (GridView) popup.getContentView().findViewById(R.id.gv_hw_filter_subject);
        waitFor(() -> subjects.getChildCount() == 4);
        assertEquals("全部学科\n数学\n英语\n物理", texts(subjects));
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        // Picking a subject closes the popup and reloads both built lists for that subject.
        assertTrue(!popup.isShowing());
        waitFor(() -> rows(0).size() == 2 && rows(1).size() == 1);
        assertTrue(rows(0).get(0).contains("一元二次方程练习") && rows(0).get(1).contains("全等三角形单元测验"));
        assertTrue(rows(1).get(0).contains("一元二次方程练习"));
        assertEquals("数学", ((TextView) main.findViewById(R.id.tv_homework_all_subject_btn)).getText().toString());

        ListView all = list(0);
        // Row 1 of the filtered list is homework 1004. The detail screen receives the whole
        // homework, serialized, under the "HomeWork" extra.
        all.performItemClick(all.getChildAt(1), 1, 1);
        Intent next = waitForNextActivity(main);
        assertEquals(NewHomeWorkDetailActivity.class.getName(), next.getComponent().getClassName());
        NewHomeWork homework = (NewHomeWork) next.getSerializableExtra("HomeWork");
        assertEquals(1004, homework.getHomeWorkId());
        assertEquals(2, homework.getStatus());
    }

    @Test
    public void withoutHomeworkEveryListShowsTheEmptyTip() throws Exception {
        server.list("homeworks").clear();
        startSchoolbag();
        waitFor(() -> rows(0).size() == 1 && rows(1).size() == 1);
        assertEquals("暂时还没有作业哦", rows(0).get(0));
        assertEquals("暂时还没有作业哦", rows(1).get(0));
        ListView all = list(0);
        all.performItemClick(all.getChildAt(0), 0, 0);
        // With only the empty header shown, clicking it opens nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void submitFromTheAnswerCardMovesTheHomeworkToBeCorrected() throws Exception {
        startSchoolbag();
        // Waits for the rows to be laid out as children too, because performItemClick needs a real
        // child view.
        waitFor(() -> rows(1).size() == 2 && list(1).getChildCount() == 2);
        ListView unfinished = list(1);
        unfinished.performItemClick(unfinished.getChildAt(0), 0, 0);
        ActivityController<NewHomeWorkDetailActivity> detail = Robolectric.buildActivity(NewHomeWorkDetailActivity.class, waitForNextActivity(main)).setup();
        started.add(detail);
        waitFor(() -> "2".equals(((TextView) detail.get().findViewById(R.id.tv_the_total_number_of_topics)).getText().toString()));
        detail.get().findViewById(R.id.ll_topic_container).performClick();
        ActivityController<NewAnswerCardActivity> card = Robolectric.buildActivity(NewAnswerCardActivity.class, waitForNextActivity(detail.get())).setup();
        started.add(card);
        TextView submit = (TextView) card.get().findViewById(R.id.tv_question_card_commit_hw_or_ques_card_btn);
        waitFor(() -> "提交作业".equals(submit.getText().toString()));
        submit.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("作业提交成功"));
        // The submitted homework is the second seeded record; its stored status becomes 1, to be
        // corrected.
        assertEquals(1, ((JSONObject) server.list("homeworks").get(1)).getIntValue("status"));
        assertTrue(detail.get().isFinishing());
        // The detail screen closes on success, but the card stays open until the success dialog is
        // confirmed.
        assertFalse(card.get().isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(card.get().isFinishing());

        // The lists reload after the submit: one unfinished row remains, and the submitted
        // homework heads the to-correct list.
        waitFor(() -> rows(1).size() == 1);
        assertTrue(rows(1).get(0).contains("一元二次方程练习"));
        main.findViewById(R.id.tv_homework_uncorrect_tab).performClick();
        waitFor(() -> rows(2).size() == 2);
        assertTrue(rows(2).get(0).startsWith("待批改 英语 现在完成时专项练习"));
    }
}
