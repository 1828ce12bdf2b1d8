/*
 * Drives the study-task tab into the small-video list, opens a video's detail screen from a row
 * tap, waits for playback, marks the video learned and checks the toast, the server record and the
 * reloaded list. It relies on the shared fixture's openTab and switchTo, which leave main,
 * controller, list and fragment set for each step.
 */
package com.braravik.LearningCenter.studyTask;

import android.content.Intent;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyTask.data.SmallVideoSelectorLesson;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SmallVideoTest extends StudyTaskTestCase {

    @Test
    public void watchVideoAndMarkLearnedLeavesTheUnlearnedList() throws Exception {
        openTab();
        switchTo(R.id.tv_pop_window_small_video, SmallVideoSelectorLesson.class);
        assertEquals("二次函数的顶点与对称轴/王建国", rows().get(0));
        // The row tapped at adapter position 1 is the one whose title must be gone from the list
        // at the end.
        list.performItemClick(null, 1, 1);
        Intent next = waitForNextActivity(main);
        ActivityController<SmallVideoDetailActivity> shown = Robolectric.buildActivity(SmallVideoDetailActivity.class, next).setup();
        SmallVideoDetailActivity detail = shown.get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("配方求顶点，读图判断增减性。"));
        IjkVideoView video = (IjkVideoView) detail.findViewById(R.id.polyv_video_view);
        // Both a media player and active playback are awaited before the learned button is tapped.
        waitFor(() -> video.getMediaPlayer() != null && video.isPlaying());

        detail.findViewById(R.id.btn_small_video_learned).performClick();
        // The toast and the server record are checked only after the screen is finishing, so both
        // have landed by then.
        waitFor(detail::isFinishing);
        assertEquals("\n成功修改学生微视频状态！", ShadowToast.getTextOfLatestToast());
        // The video's record at index 2 of the server list must now name exactly one player, id 1.
        assertEquals("[1]", server.list("smallVideos").getJSONObject(2).getJSONArray("playedBy").toString());
        shown.pause().stop().destroy(); // the player goes with the screen
        assertNull(video.getMediaPlayer());

        controller.pause().stop().restart().start().resume(); // back to the list, which reloads
        // One row fewer than the five the small-video list shows once the learned video drops out.
        waitFor(() -> rows().size() == 4);
        assertTrue(!rows().contains("二次函数的顶点与对称轴/王建国"));
    }
}
