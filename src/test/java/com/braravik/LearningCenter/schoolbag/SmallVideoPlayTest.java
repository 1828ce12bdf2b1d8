/*
 * Robolectric tests for the small-video detail screen. They cover the question asked before
 * playing on a mobile network, recording the viewer in the video's playedBy on the test server,
 * full screen and back, and how the tbWifiOrNetSelect preference and the active network decide
 * whether to ask. network fakes the active connection through the ConnectivityManager shadow,
 * video finds a server record by id, and playing reads the IjkVideoView state. The first test
 * comes from the knowledge screen opened with SmallVideoListsTest.openKnowledge and returns to it
 * to check its unplayed and played pages.
 */
package com.braravik.LearningCenter.schoolbag;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.data.NewSmallVideo;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static com.braravik.LearningCenter.schoolbag.SmallVideoListsTest.openKnowledge;
import static com.braravik.LearningCenter.schoolbag.SmallVideoListsTest.page;
import static com.braravik.LearningCenter.schoolbag.SmallVideoListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: playback in the detail screen, full screen and back, the mobile-network question, marking watched. */
public class SmallVideoPlayTest extends AppTestCase {

    /** The active network: a ConnectivityManager type, or null for none. */
    private static void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network, which the second test uses for no connection; any
        // other type gives a connected, available network of that type.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private JSONObject video(int id) {
        // A linear scan of the server's video list; the result is null when no record has the id.
        for (Object o : server.list("smallVideos")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static ActivityController<NewSmallVideoDetailActivity> detail(Intent intent) {
        return Robolectric.buildActivity(NewSmallVideoDetailActivity.class, intent).setup();
    }

    private static boolean playing(NewSmallVideoDetailActivity screen) {
        return ((IjkVideoView) screen.findViewById(R.id.polyv_video_view)).isPlaying();
    }

    @Test
    public void playingAfterAskingOnMobileMarksTheVideoWatchedAndMovesItToPlayed() throws Exception {
        storeAccount("13800000001");
        video(3002).getJSONArray("playedBy").add(2); // watched by another user only
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityController<NewSmallVideoNameActivity> name = openKnowledge(111);
        // For user 1 only 3002 is unplayed under point 111, so the unplayed page has one row.
        waitFor(() -> rows(page(name.get(), 1)).size() == 1);
        ListView unplayed = page(name.get(), 1);
        unplayed.performItemClick(unplayed.getChildAt(0), 0, 0);
        Intent intent = waitForNextActivity(name.get());
        // The knowledge screen is paused and stopped, not destroyed, so it can be restarted later
        // as a screen returned to.
        name.pause().stop();

        ActivityController<NewSmallVideoDetailActivity> controller = detail(intent);
        NewSmallVideoDetailActivity screen = controller.get();
        assertTrue(texts(screen.findViewById(R.id.ll_sv_info_container)).equals("根的判别式\n一元二次方程"));
        screen.findViewById(R.id.ib_sv_play_btn).performClick();
        assertTrue(dialogText().contains("你目前使用的是移动网络，可能产生流量费用，是否继续播放？"));
        // Nothing plays until the question is answered.
        assertFalse(playing(screen));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Answering yes starts playback and adds user 1 to the video's playedBy on the server.
        waitFor(() -> playing(screen) && video(3002).getJSONArray("playedBy").contains(1));

        // the controller's full-screen switch, then back once turned to landscape
        View controls = ReflectionHelpers.getField(screen, "mediaController");
        assertEquals("根的判别式\n全屏", texts(controls));
        // The last touchable view of the controls is taken as the full-screen switch.
        controls.getTouchables().get(controls.getTouchables().size() - 1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_sv_info_container).getVisibility());
        // Robolectric does not rotate on setRequestedOrientation, so the test sets landscape
        // qualifiers and delivers the configuration change itself before pressing back.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        screen.onBackPressed();
        // Back in full screen returns to portrait, shows the info again and leaves the screen
        // open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sv_info_container).getVisibility());
        assertFalse(screen.isFinishing());
        controller.pause().stop().destroy();

        name.restart().resume();
        // Restarting reloads the pages: 3002 has left the unplayed page, which now shows its empty
        // row, and has joined 3001 on the played page.
        waitFor(() -> rows(page(name.get(), 1)).toString().equals("[暂无相关视频]"));
        name.get().findViewById(R.id.tv_small_video_played_tab).performClick();
        waitFor(() -> rows(page(name.get(), 2)).size() == 2);
        assertEquals("根的判别式 一元二次方程", rows(page(name.get(), 2)).get(0));
        name.pause().stop().destroy();
    }

    @Test
    public void theCommonUseSettingAndTheNetworkDecideWhetherToAsk() throws Exception {
        storeAccount("13800000001");
        NewSmallVideo video = new NewSmallVideo();
        video.setUrl("http://video.example/play?vid=3f9a2c71d0_1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSmallVideoDetailActivity.class).putExtra("SmallVideo", video);
        // With no network, pressing play shows a failure dialog, and ok closes it before Wi-Fi is
        // tried.
        network(null);
        ActivityController<NewSmallVideoDetailActivity> controller = detail(intent);
        NewSmallVideoDetailActivity screen = controller.get();
        screen.findViewById(R.id.ib_sv_play_btn).performClick();
        assertTrue(dialogText().contains("视频播放失败"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // On Wi-Fi, play starts with no question asked.
        network(ConnectivityManager.TYPE_WIFI);
        screen.findViewById(R.id.ib_sv_play_btn).performClick();
        waitFor(() -> playing(screen));
        controller.pause().stop().destroy();

        // the setting off: no question even on a mobile network
        screen.getSharedPreferences(screen.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("tbWifiOrNetSelect", false).commit();
        // The preference is written before the second screen is built.
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityController<NewSmallVideoDetailActivity> again = detail(intent);
        Dialog before = ShadowDialog.getLatestDialog();
        again.get().findViewById(R.id.ib_sv_play_btn).performClick();
        // The latest dialog is the same object as before the click, so no new dialog was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
        waitFor(() -> playing(again.get()));
        again.pause().stop().destroy();
    }
}
