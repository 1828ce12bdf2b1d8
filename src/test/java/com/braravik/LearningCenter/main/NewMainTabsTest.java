/*
 * Checks NewMainActivity's bottom tabs. Each tab puts its fragment into main_content_new and shows
 * its icon's filled background. The mine tab's red dot follows unread messages on the server, and
 * back asks before finishing. The tests change the server's messages first, then trigger a tab
 * switch or a push, after which the dot and the course list are read again.
 */
package com.braravik.LearningCenter.main;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.classroom.NewClassRoomFragment;
import com.braravik.LearningCenter.schoolbag.NewSchoolBagFragment;
import com.braravik.LearningCenter.user.NewMineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMainTabsTest extends AppTestCase {

    private static int iconOf(NewMainActivity activity, int id) {
        // Compares icons by the drawable resource the background was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchFragmentsAndIconsDotFollowsUnreadMessagesBackAsks() throws Exception {
        storeAccount("13800000001");
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Seeded unread messages light the dot once the startup load ends; the classroom tab is
        // the first shown.
        waitFor(() -> activity.mineRedDot.getVisibility() == View.VISIBLE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_new) instanceof NewClassRoomFragment);
        assertEquals(R.drawable.icn_fills_ketang, iconOf(activity, R.id.iv_main_bottom_actionbar_classroom));

        activity.findViewById(R.id.ll_main_schoolbag_container).performClick();
        // The fragment swap is waited for, as it may not be immediate.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content_new) instanceof NewSchoolBagFragment);
        assertEquals(R.drawable.icn_fills_shubao, iconOf(activity, R.id.iv_main_bottom_actionbar_schoolbag));

        // all messages read: the next tab switch clears the dot
        for (Object m : server.list("messages")) {
            ((JSONObject) m).put("isRead", 1);
        }
        // This tab switch re-reads the messages, now all read, so the dot goes out.
        activity.findViewById(R.id.ll_main_mine_container).performClick();
        waitFor(() -> activity.mineRedDot.getVisibility() != View.VISIBLE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_new) instanceof NewMineFragment);
        assertEquals(R.drawable.icn_fills_wode, iconOf(activity, R.id.iv_main_bottom_actionbar_mine));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().contains("真的要退出"));
        // Back alone doesn't finish; only the "yes" button in the dialog does.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushLightsTheDotAndRefreshesTheCourses() throws Exception {
        // Every message is marked read before start, so the dot starts hidden as INVISIBLE, not
        // GONE.
        for (Object m : server.list("messages")) {
            ((JSONObject) m).put("isRead", 1);
        }
        storeAccount("13800000001");
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pinned_bottom_list_course);
        // Waits for the course list's first load before changing the server data.
        waitFor(() -> texts(list).contains("动量守恒"));
        assertEquals(View.INVISIBLE, activity.mineRedDot.getVisibility());
        JSONObject lesson = (JSONObject) server.list("lessonPlans").getJSONObject(3).clone();
        // A copy of lesson 3 with a new id and name is put first in the server's list, to show
        // whether the push reloads the courses.
        server.list("lessonPlans").add(0, lesson.fluentPut("lessonPlanId", 106).fluentPut("currPlanName", "完形填空"));

        // An infoType 3 push both lights the dot and triggers the course reload.
        JPushInterface.deliver(activity, "英语课有调整", "{\"infoType\":3}");
        waitFor(() -> activity.mineRedDot.getVisibility() == View.VISIBLE && texts(list).contains("完形填空"));
    }
}
