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
import com.braravik.LearningCenter.schoolbag.data.NewHomeWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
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
        NewSchoolBagFragment.selectedSegment = null;
        NewSchoolBagFragment.filterShowing = false;
        storeAccount("13800000001");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private void startSchoolbag() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        started.add(controller);
        main = controller.get();
        main.findViewById(R.id.ll_main_schoolbag_container).performClick();
    }

    /** The list of the homework page at the position (0 all, 1 unfinished, 2 to correct, 3 corrected). */
    private ListView list(int position) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_fragment_schoolbag + ":" + position);
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list_view_homework_kinds_of_select);
    }

    /** What each row of the list shows (headers and footers included). */
    private List<String> rows(int position) {
        List<String> rows = new ArrayList<>();
        ListView list = list(position);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)).replace('\n', ' '));
        }
        return rows;
    }

    private void addHomeworks(int count, int status, int subjectId) {
        for (int i = 0; i < count; i++) {
            server.list("homeworks").add(JSON.parseObject("{homeWorkId:" + (2000 + i) + ",userId:1,name:'课时练习" + i + "',currPlanName:'初三英语语法班',subjectId:"
                    + subjectId + ",status:" + status + ",startTime:" + (1710000000000L - i * 86400000L) + ",endTime:1719000000000}"));
        }
    }

    /** A finger drag over the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private void pickSubject(int index) throws InterruptedException {
        GridView subjects = (GridView) openPopupWith(main.findViewById(R.id.tv_homework_all_subject_btn), R.id.gv_hw_filter_subject, 4)
                .getContentView().findViewById(R.id.gv_hw_filter_subject);
        waitFor(() -> subjects.getChildCount() == 4);
        subjects.performItemClick(subjects.getChildAt(index), index, index);
    }

    @Test
    public void listsShowEachStateAndLoadMoreOnPullUp() throws Exception {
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
        waitFor(() -> rows(0).size() == 15);
        assertTrue(rows(0).get(14).contains("课时练习10"));
        waitFor(() -> all.getTranslationY() == 0);
        all.setSelection(14);
        waitFor(() -> all.getLastVisiblePosition() == 14);
        drag(layout, layout.getHeight() - 20, 20);
        waitFor(() -> rows(0).size() == 16);
        assertEquals("没有更多了", rows(0).get(15));
        // a subject picked after the pull-up lists that subject's homework alone; then all subjects again
        pickSubject(1);
        waitFor(() -> rows(0).get(0).contains("一元二次方程练习"));
        assertTrue(rows(0).toString(), rows(0).size() <= 3 && rows(0).get(1).contains("全等三角形单元测验"));
        pickSubject(0);

        main.findViewById(R.id.tv_homework_corrected_tab).performClick();
        waitFor(() -> rows(3).size() == 1);
        assertTrue(rows(3).get(0).startsWith("已批改 数学 全等三角形单元测验"));
        main.findViewById(R.id.tv_homework_uncorrect_tab).performClick();
        waitFor(() -> rows(2).size() == 1);
        assertTrue(rows(2).get(0).startsWith("待批改 物理 液体压强课后作业"));
    }

    @Test
    public void subjectFilterReloadsListsAndARowOpensItsHomework() throws Exception {
        startSchoolbag();
        waitFor(() -> rows(0).size() == 4 && rows(1).size() == 2);
        PopupWindow popup = openPopupWith(main.findViewById(R.id.tv_homework_all_subject_btn), R.id.gv_hw_filter_subject, 4);
        GridView subjects = (GridView) popup.getContentView().findViewById(R.id.gv_hw_filter_subject);
        waitFor(() -> subjects.getChildCount() == 4);
        assertEquals("全部学科\n数学\n英语\n物理", texts(subjects));
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        assertTrue(!popup.isShowing());
        waitFor(() -> rows(0).size() == 2 && rows(1).size() == 1);
        assertTrue(rows(0).get(0).contains("一元二次方程练习") && rows(0).get(1).contains("全等三角形单元测验"));
        assertTrue(rows(1).get(0).contains("一元二次方程练习"));
        assertEquals("数学", ((TextView) main.findViewById(R.id.tv_homework_all_subject_btn)).getText().toString());

        ListView all = list(0);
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
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void submitFromTheAnswerCardMovesTheHomeworkToBeCorrected() throws Exception {
        startSchoolbag();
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
        assertEquals(1, ((JSONObject) server.list("homeworks").get(1)).getIntValue("status"));
        assertTrue(detail.get().isFinishing());
        assertFalse(card.get().isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(card.get().isFinishing());

        waitFor(() -> rows(1).size() == 1);
        assertTrue(rows(1).get(0).contains("一元二次方程练习"));
        main.findViewById(R.id.tv_homework_uncorrect_tab).performClick();
        waitFor(() -> rows(2).size() == 2);
        assertTrue(rows(2).get(0).startsWith("待批改 英语 现在完成时专项练习"));
    }
}
