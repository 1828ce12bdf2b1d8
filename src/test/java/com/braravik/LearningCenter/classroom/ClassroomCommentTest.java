/*
 * Robolectric tests of the lesson-feedback flow: from the main screen's records tab into a
 * lesson's detail screen, then its comment screen, rating and submitting, then back. The helpers
 * read the local server's lessonPlans list, find a laid-out list row by its text, and set a rating
 * bar. The first test moves between screens by hand: each Intent a screen starts is captured, a
 * new controller is built from it, and the screen left behind is paused and later resumed so it
 * can show the new state. The second test builds screens directly from an Intent carrying a copy
 * of a stored lesson.
 */
package com.braravik.LearningCenter.classroom;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassroomCommentTest extends AppTestCase {

    /**
     * Scans the server's lessonPlans entries for a matching lessonPlanId and returns that stored
     * object itself, so a put on it changes what the server holds (the second test relies on
     * this); returns null when no id matches.
     */
    JSONObject lesson(int id) {
        for (Object o : server.list("lessonPlans")) {
            if (((JSONObject) o).getIntValue("lessonPlanId") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The texts of the visible list row that shows the lesson. */
    static String row(ListView list, String name) {
        // Only children currently laid out are checked, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return texts(list.getChildAt(i));
            }
        }
        // The empty result lets callers use contains(...) without a null check; it is false for
        // any non-empty label.
        return "";
    }

    /**
     * The int star count is widened to the float that setRating takes.
     */
    static void rate(CommentActivity comment, int id, int stars) {
        ((RatingBar) comment.findViewById(id)).setRating(stars);
    }

    @Test
    public void recordOpensFeedbackAndRatingItLocksCommentAndMarksRecord() throws Exception {
        storeAccount("13800000001");
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        ((android.view.ViewGroup) main.get().findViewById(R.id.segment_classroom)).getChildAt(1).performClick();
        waitFor(() -> texts(main.get().findViewById(R.id.pinned_bottom_list_course)).contains("牛顿运动定律"));
        ListView list = (ListView) main.get().findViewById(R.id.pinned_bottom_list_course);
        // Before any comment, the lesson's row must not carry the commented label.
        assertFalse(row(list, "牛顿运动定律").contains("已评价"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("牛顿运动定律")) {
                // performItemClick takes an adapter position, so the child index i is offset by
                // the first visible position.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        // The started detail screen is not run by Robolectric: its Intent is captured and a
        // controller built from it, while the main screen is paused as it would be on leaving.
        Intent detailIntent = waitForNextActivity(main.get());
        main.pause();
        ActivityController<CommentDetailActivity> detail = Robolectric.buildActivity(CommentDetailActivity.class, detailIntent).setup();
        assertTrue(texts(detail.get().getWindow().getDecorView()).contains("受力分析清楚，作业完成及时。"));

        detail.get().findViewById(R.id.btn_comment).performClick();
        // Same hand-off from the detail screen to the comment screen.
        Intent commentIntent = shadowOf(detail.get()).getNextStartedActivity();
        detail.pause();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commentIntent).setup().get();
        rate(comment, R.id.rating_comment_prepare, 5);
        rate(comment, R.id.rating_comment_communicate, 4);
        rate(comment, R.id.rating_comment_teach, 3);
        // A 3-star teaching rating must show the label "一般" next to its bar.
        assertEquals("一般", ((TextView) comment.findViewById(R.id.tv_comment_teach)).getText().toString());
        ((TextView) comment.findViewById(R.id.ed_comment_other_comment_content)).setText("讲得很清楚");
        comment.findViewById(R.id.tv_action_commit).performClick();
        // Submission completes asynchronously, so the test waits for the result dialog before
        // checking anything.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains("提交成功"));
        // The comment screen stays open while the success dialog shows; it finishes only after OK
        // is pressed.
        assertFalse(comment.isFinishing());
        JSONObject stored = lesson(102);
        // Five stored fields checked in one string: comment flag 1, then scores 5, 4, 3 in
        // prepare, communicate, teach order, then the typed text.
        assertEquals("1 5 4 3 讲得很清楚", stored.get("isOrNotComment") + " " + stored.get("prepareScore") + " "
                + stored.get("communicateScore") + " " + stored.get("teachScore") + " " + stored.get("otherComment"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(comment.isFinishing());

        detail.resume();
        // Once resumed, the detail screen must have disabled its comment button.
        assertFalse(detail.get().findViewById(R.id.btn_comment).isEnabled());
        detail.get().findViewById(R.id.ll_custom_back_container).performClick();
        main.resume();
        // The main list row gains the commented label after the main screen resumes, which may
        // take an asynchronous reload, hence the wait.
        waitFor(() -> row(list, "牛顿运动定律").contains("已评价"));
    }

    /**
     * The stored JSON is serialized and parsed into a new LessonPlan, so the screen gets a copy,
     * not the server's object; the id must exist, or lesson(id) is null and toJSONString fails.
     */
    Intent lessonIntent(Class<?> screen, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("LESSON_DATA", JSONObject.parseObject(lesson(id).toJSONString(), LessonPlan.class));
        return intent.putExtra("ISREVIEW", true);
    }

    @Test
    public void commentNeedsThreeRatingsAndShowsRefusalAndCommentedLessonIsLocked() throws Exception {
        storeAccount("13800000001");
        CommentDetailActivity commented = Robolectric.buildActivity(CommentDetailActivity.class, lessonIntent(CommentDetailActivity.class, 101)).setup().get();
        // Lesson 101 is expected to be stored as already commented, so its detail screen opens
        // with the button disabled and labelled.
        assertFalse(commented.findViewById(R.id.btn_comment).isEnabled());
        assertEquals("已评价", ((Button) commented.findViewById(R.id.btn_comment)).getText().toString());

        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, lessonIntent(CommentActivity.class, 102)).setup().get();
        rate(comment, R.id.rating_comment_prepare, 2);
        rate(comment, R.id.rating_comment_teach, 1);
        // Two stars on preparation must show the label "不满意".
        assertEquals("不满意", ((TextView) comment.findViewById(R.id.tv_comment_prepare)).getText().toString());
        comment.findViewById(R.id.tv_action_commit).performClick();
        // With the communication rating missing, commit shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // commented meanwhile elsewhere: the server's refusal is shown and the screen stays
        lesson(102).put("isOrNotComment", 1);
        // The third rating completes the form, so this commit reaches the server, which now
        // refuses because the flag was set above.
        rate(comment, R.id.rating_comment_communicate, 5);
        comment.findViewById(R.id.tv_action_commit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("该课次已评价"));
        // A refused submission leaves NewClassRecordFragment.commentedLessonPlanId null.
        assertNull(NewClassRecordFragment.commentedLessonPlanId);
        comment.findViewById(R.id.ll_custom_back_container).performClick();
        assertTrue(comment.isFinishing());
    }
}
