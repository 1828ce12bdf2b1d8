package com.braravik.LearningCenter.studyTask;

import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyTask.data.HomeWorkNoteSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.SmallVideoSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.SubjectSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StudyTaskListTest extends StudyTaskTestCase {

    @Test
    public void tabPagesTasksToTheEndAndSwitchesToHomeworkAndVideos() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.list("homeworks").add(JSON.parseObject("{homeWorkId:" + (1100 + i) + ",userId:1,name:'旧作业" + i
                    + "',learnTaskName:'第十周学习任务',subjectId:1,status:2,startTime:1700000000000,endTime:1700600000000}"));
        }
        openTab();
        assertEquals(10, rows().size());
        assertEquals("二次函数的顶点与对称轴/王建国", rows().get(0));

        fragment.onPullUpToRefresh(null);
        waitFor(() -> rows().size() == 13);
        fragment.onPullUpToRefresh(null);
        waitFor(() -> "\n数据已经全部加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
        fragment.onPullDownToRefresh(null);
        waitFor(() -> rows().size() == 10);

        switchTo(R.id.tv_pop_window_homework_note, HomeWorkNoteSelectorLesson.class);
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
        popup(R.id.tv_homework_note_selector_status_finished).performClick();
        GridView subjects = (GridView) popup(R.id.gv_homework_note_selector_subject);
        assertEquals("物理", ((SubjectSource) subjects.getAdapter().getItem(3)).getSubjectName());
        subjects.performItemClick(null, 3, 3); // 全部, 数学, 英语, 物理
        popup(R.id.tv_homework_note_selector_confirm).performClick();
        waitFor(() -> rows().equals(Arrays.asList("第十五周学习任务/液体压强课后作业")));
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
        popup(R.id.tv_small_video_selector_status_all).performClick();
        ((GridView) popup(R.id.gv_small_video_selector_subject)).performItemClick(null, 1, 1); // 数学
        popup(R.id.tv_small_video_selector_confirm).performClick();
        waitFor(() -> rows().size() == 3);
        main.findViewById(R.id.action_function).performClick(); // reopened on the subject, its levels can be chosen
        assertTrue(popup(R.id.tv_second_knowledge_choose).isEnabled());
        pick(R.id.tv_first_knowledge_choose, "数与代数");
        pick(R.id.tv_second_knowledge_choose, "方程与不等式");
        pick(R.id.tv_third_knowledge_choose, "一元二次方程");
        popup(R.id.tv_small_video_selector_confirm).performClick();
        waitFor(() -> rows().size() == 2);
        assertEquals("[根的判别式/王建国, 因式分解法解一元二次方程/王建国]", rows().toString());

        server.list("smallVideos").add(JSON.parseObject("{id:3007,title:'韦达定理',teacher_name:'王建国',subjectId:2,firstKnowledgeId:101,"
                + "secondKnowledgeId:111,thirdKnowledgeId:121,url:'http://video.example/play?vid=3f9a2c71d0_4',startTime:1718000000000,"
                + "endTime:1719000000000,playedBy:[]}"));
        fragment.onPullDownToRefresh(null);
        waitFor(() -> rows().size() == 3);
    }
}
