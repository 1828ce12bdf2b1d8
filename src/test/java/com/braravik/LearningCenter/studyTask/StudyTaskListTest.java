/*
 * Exercises the study-task tab against the local server: paging with pull-up and pull-down,
 * switching between the task, homework and small-video lists, the homework and video filter popups
 * with their subject grid and three knowledge wheels, failing pulls, and the review filter's date
 * range. Each test starts from openTab in the shared fixture, which sets main, controller,
 * fragment and list, and reads popup views through popup(), which looks in the latest PopupWindow.
 * Data is seeded or changed through server.list before the refresh that must show it, so the order
 * of seeding and pulling matters.
 */
package com.braravik.LearningCenter.studyTask;

import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Widgets.WheelView;
import com.braravik.LearningCenter.Widgets.WheelViewAdapter;
import com.braravik.LearningCenter.studyRecord.data.ReviewSubjectSource;
import com.braravik.LearningCenter.studyTask.data.HomeWorkNoteSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.SmallVideoSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.SubjectSource;
import com.braravik.LearningCenter.studyTask.support.PopupWindowFilter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StudyTaskListTest extends StudyTaskTestCase {

    @Test
    public void tabPagesTasksToTheEndAndSwitchesToHomeworkAndVideos() throws Exception {
        // Three extra homework items push the task list past one page of ten, giving 13 rows after
        // a pull-up.
        addOldHomeworks();
        openTab();
        assertEquals(10, rows().size());
        assertEquals("二次函数的顶点与对称轴/王建国", rows().get(0));

        // The fragment's pull handlers are invoked directly with null instead of through a
        // gesture.
        fragment.onPullUpToRefresh(null);
        waitFor(() -> rows().size() == 13);
        // A second pull-up finds nothing more, so only the all-loaded toast appears.
        fragment.onPullUpToRefresh(null);
        waitFor(() -> "\n数据已经全部加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
        // A pull-down reloads page one in place of the rows, so the count drops from 13 back to
        // 10.
        fragment.onPullDownToRefresh(null);
        waitFor(() -> rows().size() == 10);

        switchTo(R.id.tv_pop_window_homework_note, HomeWorkNoteSelectorLesson.class);
        // Only the two homework rows of the current task are expected, in this order.
        assertEquals("[第十六周学习任务/现在完成时专项练习, 第十六周学习任务/一元二次方程练习]", rows().toString());

        switchTo(R.id.tv_pop_window_small_video, SmallVideoSelectorLesson.class);
        assertEquals(5, rows().size());
        assertFalse(rows().contains("因式分解法解一元二次方程/王建国"));
    }

    @Test
    public void homeworkFilterBySubjectAndStatusKeepsOnRefresh() throws Exception {
        openTab();
        switchTo(R.id.tv_pop_window_homework_note, HomeWorkNoteSelectorLesson.class);
        main.findViewById(R.id.action_function).performClick();
        // Status finished is chosen first, then the subject from the grid.
        popup(R.id.tv_homework_note_selector_status_finished).performClick();
        GridView subjects = (GridView) popup(R.id.gv_homework_note_selector_subject);
        assertEquals("物理", ((SubjectSource) subjects.getAdapter().getItem(3)).getSubjectName());
        subjects.performItemClick(null, 3, 3); // 全部, 数学, 英语, 物理
        popup(R.id.tv_homework_note_selector_confirm).performClick();
        // Only one finished physics homework matches both choices.
        waitFor(() -> rows().equals(Arrays.asList("第十五周学习任务/液体压强课后作业")));
        // The added homework must pass the chosen filter, since the pull-down then expects two
        // rows; this proves the filter is kept on refresh.
        server.list("homeworks").add(JSON.parseObject("{homeWorkId:1010,userId:1,name:'浮力课后作业',learnTaskName:'第十六周学习任务',"
                + "subjectId:4,status:1,startTime:1718500000000,endTime:1719000000000}"));
        fragment.onPullDownToRefresh(null);
        waitFor(() -> rows().size() == 2);
    }

    @Test
    public void videoFilterWalksTheThreeKnowledgeWheelsAndKeepsThePointOnRefresh() throws Exception {
        openTab();
        switchTo(R.id.tv_pop_window_small_video, SmallVideoSelectorLesson.class);
        main.findViewById(R.id.action_function).performClick();
        // Status all, so only the subject and the knowledge points narrow the list.
        popup(R.id.tv_small_video_selector_status_all).performClick();
        ((GridView) popup(R.id.gv_small_video_selector_subject)).performItemClick(null, 1, 1); // 数学
        popup(R.id.tv_small_video_selector_confirm).performClick();
        waitFor(() -> rows().size() == 3);
        main.findViewById(R.id.action_function).performClick(); // reopened on the subject, its levels can be chosen
        assertTrue(popup(R.id.tv_second_knowledge_choose).isEnabled());
        // pick taps each label twice, opening its wheel and taking the centred point; a lower
        // level loads only after the one above is taken, so the three picks must run in this
        // order.
        pick(R.id.tv_first_knowledge_choose, "数与代数");
        pick(R.id.tv_second_knowledge_choose, "方程与不等式");
        pick(R.id.tv_third_knowledge_choose, "一元二次方程");
        popup(R.id.tv_small_video_selector_confirm).performClick();
        waitFor(() -> rows().size() == 2);
        assertEquals("[根的判别式/王建国, 因式分解法解一元二次方程/王建国]", rows().toString());

        // The added video has the subject and knowledge ids that the kept filter accepts, so the
        // refresh must show three rows.
        server.list("smallVideos").add(JSON.parseObject("{id:3007,title:'韦达定理',teacher_name:'王建国',subjectId:2,firstKnowledgeId:101,"
                + "secondKnowledgeId:111,thirdKnowledgeId:121,url:'http://video.example/play?vid=3f9a2c71d0_4',startTime:1718000000000,"
                + "endTime:1719000000000,playedBy:[]}"));
        fragment.onPullDownToRefresh(null);
        waitFor(() -> rows().size() == 3);
    }

    /** Three old homework, so that the study tasks fill a second page. */
    void addOldHomeworks() {
        // Adds homeWorkIds 1100 to 1102, named with suffixes 0 to 2, all under an older task name
        // and status 2.
        for (int i = 0; i < 3; i++) {
            server.list("homeworks").add(JSON.parseObject("{homeWorkId:" + (1100 + i) + ",userId:1,name:'旧作业" + i
                    + "',learnTaskName:'第十周学习任务',subjectId:1,status:2,startTime:1700000000000,endTime:1700600000000}"));
        }
    }

    @Test
    public void pullsSurviveANetworkErrorAndARefusedFirstPage() throws Exception {
        addOldHomeworks();
        openTab();
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.refresh_lv_study_task);
        // The port is kept so that a fresh server can later be started at the same address.
        int port = server.port();
        // With the server down, the pull-down must end in the network-error toast.
        server.stop();
        pull.setRefreshing(false); // a pull-down: the indicator shows, then the list refreshes
        fragment.onPullDownToRefresh(pull);
        waitFor(() -> "网络发生错误，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The refresh indicator must be reset after the failure.
        assertFalse(pull.isRefreshing());
        // The homework is seeded again into the new server instance so that a second page exists
        // there too.
        server = new LocalServer(port).start();
        addOldHomeworks();
        fragment.onPullUpToRefresh(null); // the next page is added to the rows, not put in their place
        waitFor(() -> rows().size() == 13);

        // The homework route now answers with a refusal, code 0 and a message, which the app shows
        // as a toast.
        server.route("/appSchoolBag/findHomeWorkByConditions", request -> {
            throw new LocalServer.Reply(0, "作业暂不可查");
        });
        main.findViewById(R.id.ll_base_top_title_container).performClick();
        popup(R.id.tv_pop_window_homework_note).performClick();
        waitFor(() -> "\n作业暂不可查".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused first page, a pull-up still ends in the all-loaded toast rather than an
        // error.
        fragment.onPullUpToRefresh(null);
        waitFor(() -> "\n数据已经全部加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How many points a knowledge wheel of the popup offers, -1 before any came. */
    int points(int wheelId) {
        // Reads the WheelView's private viewAdapter field by reflection; a null adapter gives -1.
        WheelViewAdapter adapter = ReflectionHelpers.getField(popup(wheelId), "viewAdapter");
        return adapter == null ? -1 : adapter.getItemsCount();
    }

    @Test
    public void videoFilterEmptiesAWheelForASubjectOrPointWithoutKnowledgePoints() throws Exception {
        // A first-level point of subject 2 with parentId 0 and no children, so taking it must
        // leave the second wheel empty.
        server.list("knowledge").add(JSON.parseObject("{knowledgeId:103,knowledgeName:'统计与概率',subjectId:2,level:1,parentId:0}"));
        // A video of subject 5 without knowledge ids, the only row expected once 化学 is chosen.
        server.list("smallVideos").add(JSON.parseObject("{id:3008,title:'氧气的性质',teacher_name:'刘洋',subjectId:5,"
                + "url:'http://video.example/play?vid=9b1e4a_1',startTime:1718000000000,endTime:1719000000000,playedBy:[]}"));
        openTab();
        switchTo(R.id.tv_pop_window_small_video, SmallVideoSelectorLesson.class);
        openPopupWith(main.findViewById(R.id.action_function), R.id.gv_small_video_selector_subject, 5);
        GridView subjects = (GridView) popup(R.id.gv_small_video_selector_subject);
        subjects.performItemClick(null, 1, 1); // 数学
        pick(R.id.tv_first_knowledge_choose, "数与代数");
        // 数与代数 offers two second-level points.
        waitFor(() -> points(R.id.wv_second_knowledge_picker) == 2);
        // Reopening the first wheel, turning it to index 2 and tapping again takes the added
        // point.
        popup(R.id.tv_first_knowledge_choose).performClick();
        ((WheelView) popup(R.id.wv_first_knowledge_picker)).setCurrentItem(2); // 统计与概率, no second level
        popup(R.id.tv_first_knowledge_choose).performClick();
        waitFor(() -> points(R.id.wv_second_knowledge_picker) == 0);

        subjects.performItemClick(null, 4, 4); // 化学, no knowledge points
        waitFor(() -> points(R.id.wv_first_knowledge_picker) == 0);
        // Opening and taking from the empty first wheel must leave the label at its prompt text.
        popup(R.id.tv_first_knowledge_choose).performClick();
        popup(R.id.tv_first_knowledge_choose).performClick();
        assertEquals("点击选择一级知识点", texts(popup(R.id.tv_first_knowledge_choose)));
        popup(R.id.tv_small_video_selector_confirm).performClick();
        waitFor(() -> rows().equals(Collections.singletonList("氧气的性质/刘洋")));
    }

    @Test
    public void videoFilterDropsTheLowerKnowledgeLevelsWhenALevelOrTheSubjectIsChosenAgain() throws Exception {
        openTab();
        switchTo(R.id.tv_pop_window_small_video, SmallVideoSelectorLesson.class);
        openPopupWith(main.findViewById(R.id.action_function), R.id.gv_small_video_selector_subject, 4);
        popup(R.id.tv_small_video_selector_status_all).performClick();
        ((GridView) popup(R.id.gv_small_video_selector_subject)).performItemClick(null, 1, 1); // 数学
        pick(R.id.tv_first_knowledge_choose, "数与代数");
        pick(R.id.tv_second_knowledge_choose, "方程与不等式");
        pick(R.id.tv_third_knowledge_choose, "一元二次方程");
        popup(R.id.tv_first_knowledge_choose).performClick(); // the first level taken again: the whole subject
        popup(R.id.tv_first_knowledge_choose).performClick();
        popup(R.id.tv_small_video_selector_confirm).performClick();
        // Three rows, the same as the math subject shows with no knowledge point chosen.
        waitFor(() -> rows().size() == 3);

        main.findViewById(R.id.action_function).performClick();
        ((GridView) popup(R.id.gv_small_video_selector_subject)).performItemClick(null, 3, 3); // 物理
        popup(R.id.tv_small_video_selector_confirm).performClick();
        // Two physics videos.
        waitFor(() -> rows().size() == 2);
        main.findViewById(R.id.action_function).performClick(); // rebuilt on 物理 alone
        assertEquals("点击选择一级知识点", texts(popup(R.id.tv_first_knowledge_choose)));
        // Both the first and the third labels show their prompts, so the knowledge path chosen
        // under math was dropped.
        assertEquals("点击选择三级知识点", texts(popup(R.id.tv_third_knowledge_choose)));
    }

    @Test
    public void reviewFilterStoresTheRangeItShowsAndTheDatesPicked() throws Exception {
        openTab();
        // A single 全部 entry is enough subject data for the review panel.
        ReviewSubjectSource all = new ReviewSubjectSource();
        all.setSubjectOrCurrPlanName("全部");
        PopupWindowFilter<ReviewSubjectSource> filter = new PopupWindowFilter<ReviewSubjectSource>(main, 3,
                new HashMap<String, String>(), Collections.singletonList(all), null);
        Map<String, String> values = filter.getValues();
        View panel = filter.getContentView();
        panel.findViewById(R.id.tv_review_selector_reset).performClick(); // one month, as shown
        Calendar monthBack = Calendar.getInstance();
        // Month minus one relies on Calendar's lenient set: in January, month 0 becomes -1, which
        // rolls to December of the previous year.
        monthBack.set(monthBack.get(Calendar.YEAR), monthBack.get(Calendar.MONTH) - 1, monthBack.get(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monthBack.getTime()), values.get("reviewStartTime"));

        // Last year's dates keep both picks in the past.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        filter.getBtn_HighOrDefault().performClick(); // own dates
        filter.getBtn_TvStartPicker().performClick();
        ((DatePicker) panel.findViewById(R.id.date_picker_review_selector_time_start)).updateDate(year, 2, 5);
        // The label shows month and day without zero padding.
        assertEquals(year + "-3-5", texts(filter.getBtn_TvStartPicker()));
        filter.getBtn_TvEndPicker().performClick();
        ((DatePicker) panel.findViewById(R.id.date_picker_review_selector_time_end)).updateDate(year, 3, 6);
        // Both picked dates are stored in the filter's values as shown on the labels.
        assertEquals(year + "-4-6", values.get("filtReviewEndTime"));
        assertEquals(year + "-3-5", values.get("filtReviewStartTime"));
        panel.findViewById(R.id.tv_review_selector_reset).performClick(); // no dates, as shown
        assertEquals(null, values.get("filtReviewStartTime"));
        assertEquals(null, values.get("filtReviewEndTime"));
    }
}
