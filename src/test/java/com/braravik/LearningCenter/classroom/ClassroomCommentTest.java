package com.braravik.LearningCenter.classroom;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.assistStudy.CommentActivity;
import com.braravik.LearningCenter.assistStudy.CommentDetailActivity;
import com.braravik.LearningCenter.assistStudy.data.LessonPlan;
import com.braravik.LearningCenter.main.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassroomCommentTest extends AppTestCase {

    JSONObject lesson(int id) {
        for (Object o : server.list("lessonPlans")) {
            if (((JSONObject) o).getIntValue("lessonPlanId") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The texts of the visible row that shows the given text, "" when none does. */
    static String row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return texts(list.getChildAt(i));
            }
        }
        return "";
    }

    /** Opens the record tab and taps the row of the named lesson; returns the detail screen's controller. */
    ActivityController<CommentDetailActivity> openRecord(ActivityController<NewMainActivity> main, String name) throws Exception {
        NewMainActivity activity = main.get();
        ((android.view.ViewGroup) activity.findViewById(R.id.segment_classroom)).getChildAt(1).performClick();
        waitFor(() -> texts(activity.findViewById(R.id.pinned_bottom_list_course)).contains(name));
        ListView list = (ListView) activity.findViewById(R.id.pinned_bottom_list_course);
        assertFalse(row(list, name).contains("已评价"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent detail = waitForNextActivity(activity);
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(CommentDetailActivity.class, detail).setup();
    }

    @Test
    public void recordOpensFeedbackThenRatingLocksCommentAndMarksRecord() throws Exception {
        storeAccount("13800000001");
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        ActivityController<CommentDetailActivity> detail = openRecord(main, "牛顿运动定律");
        String shown = texts(detail.get().getWindow().getDecorView());
        assertTrue(shown.contains("受力分析清楚，作业完成及时。"));
        assertTrue(shown.contains("李老师"));

        detail.get().findViewById(R.id.btn_comment).performClick();
        Intent commentIntent = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), commentIntent.getComponent().getClassName());
        detail.pause();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commentIntent).setup().get();
        ((RatingBar) comment.findViewById(R.id.rating_comment_prepare)).setRating(5);
        ((RatingBar) comment.findViewById(R.id.rating_comment_communicate)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.rating_comment_teach)).setRating(3);
        assertEquals("一般", ((TextView) comment.findViewById(R.id.tv_comment_teach)).getText().toString());
        ((TextView) comment.findViewById(R.id.ed_comment_other_comment_content)).setText("讲得很清楚");
        comment.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains("提交成功"));
        assertFalse(comment.isFinishing());
        JSONObject stored = lesson(102);
        assertEquals(1, stored.getIntValue("isOrNotComment"));
        assertEquals(5, stored.getIntValue("prepareScore"));
        assertEquals(4, stored.getIntValue("communicateScore"));
        assertEquals(3, stored.getIntValue("teachScore"));
        assertEquals("讲得很清楚", stored.getString("otherComment"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(comment.isFinishing());

        detail.resume();
        Button button = (Button) detail.get().findViewById(R.id.btn_comment);
        assertFalse(button.isEnabled());
        detail.get().findViewById(R.id.ll_custom_back_container).performClick();
        assertTrue(detail.get().isFinishing());
        main.resume();
        ListView list = (ListView) main.get().findViewById(R.id.pinned_bottom_list_course);
        waitFor(() -> row(list, "牛顿运动定律").contains("已评价"));
    }

    Intent lessonIntent(Class<?> screen, int id) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("LESSON_DATA", JSONObject.parseObject(lesson(id).toJSONString(), LessonPlan.class));
        return intent.putExtra("ISREVIEW", true);
    }

    @Test
    public void commentNeedsThreeRatingsAndShowsRefusalAndCommentedLessonIsLocked() throws Exception {
        storeAccount("13800000001");
        CommentDetailActivity commented = Robolectric.buildActivity(CommentDetailActivity.class, lessonIntent(CommentDetailActivity.class, 101)).setup().get();
        assertFalse(commented.findViewById(R.id.btn_comment).isEnabled());
        assertEquals("已评价", ((Button) commented.findViewById(R.id.btn_comment)).getText().toString());

        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, lessonIntent(CommentActivity.class, 102)).setup().get();
        ((RatingBar) comment.findViewById(R.id.rating_comment_prepare)).setRating(2);
        ((RatingBar) comment.findViewById(R.id.rating_comment_teach)).setRating(1);
        assertEquals("不满意", ((TextView) comment.findViewById(R.id.tv_comment_prepare)).getText().toString());
        comment.findViewById(R.id.tv_action_commit).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // commented meanwhile (another device): the server's refusal is shown and the screen stays
        lesson(102).put("isOrNotComment", 1);
        ((RatingBar) comment.findViewById(R.id.rating_comment_communicate)).setRating(5);
        comment.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("该课次已评价"));
        assertNull(NewClassRecordFragment.pendingLessonDate);
        assertFalse(comment.isFinishing());
        comment.findViewById(R.id.ll_custom_back_container).performClick();
        assertTrue(comment.isFinishing());
    }
}
