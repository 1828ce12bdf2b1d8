/*
 * Drives the main screen's mine tab under Robolectric. openMineTab stores an account, sets up
 * NewMainActivity and taps the tab. The tests then wait for the phone and name, check the head
 * icon, and expect each of four rows to start its own activity. One test blanks the phone in both
 * the server record and the stored account. Another pauses the main activity, runs the message
 * centre until every server message is read, then resumes it and expects both message dots hidden.
 */
package com.braravik.LearningCenter.user;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.NewCuoTiBenSubjectActivity;
import com.braravik.LearningCenter.main.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTestCase {

    @Test
    public void mineTabShowsAccountAndOpensItsRows() throws Exception {
        NewMainActivity main = openMineTab().get();
        // The stored number 13800000001 must come back grouped 3-4-4. waitFor polls here because
        // openMineTab only waited for the view to exist, not for its text.
        waitFor(() -> "138 0000 0001".equals(((TextView) main.findViewById(R.id.tv_mine_user_phone)).getText().toString()));
        assertEquals("张小明", ((TextView) main.findViewById(R.id.tv_mine_user_name)).getText().toString());
        assertEquals(R.drawable.headshot_msg_stu2x, shadowOf(main.findViewById(R.id.iv_mine_head_icon).getBackground()).getCreatedFromResId());
        // rows and screens are parallel arrays: the row at index i must start the activity at
        // index i, so adding a row means adding its activity at the same position.
        int[] rows = {R.id.rl_mine_user_info_container, R.id.rl_mine_cuotiben_container, R.id.rl_mine_message_container,
                R.id.rl_mine_setting_container};
        Class<?>[] screens = {NewUserDetailActivity.class, NewCuoTiBenSubjectActivity.class, NewMessageCenterActivity.class,
                NewSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), waitForNextActivity(main).getComponent().getClassName());
        }
    }

    @Test
    public void mineTabShowsTheNameWhenThePhoneIsShort() throws Exception {
        server.list("users").getJSONObject(0).put("phone", "");
        storeAccount("");
        // Built directly rather than through openMineTab, which would store the non-empty number
        // again over the empty account.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.ll_main_mine_container).performClick();
        // The null check keeps the cast and getText from throwing before the tab's views exist.
        waitFor(() -> main.findViewById(R.id.tv_mine_user_name) != null
                && "张小明".equals(((TextView) main.findViewById(R.id.tv_mine_user_name)).getText().toString()));
    }

    @Test
    public void messageDotsGoOutOnceTheMessageCentreReadTheMessages() throws Exception {
        ActivityController<NewMainActivity> controller = openMineTab();
        NewMainActivity main = controller.get();
        View dot = main.findViewById(R.id.iv_mine_new_message_alert_dot);
        waitFor(() -> main.mineRedDot.getVisibility() == View.VISIBLE && dot.getVisibility() == View.VISIBLE);
        // Pausing and stopping first lets the later restart run the main activity's resume path
        // again, after the messages have changed.
        controller.pause().stop();
        Robolectric.buildActivity(NewMessageCenterActivity.class).setup();
        waitFor(() -> server.list("messages").stream().allMatch(m -> ((JSONObject) m).getIntValue("isRead") == 1));
        controller.restart().start().resume();
        // The two indicators end in different states: the tab-bar dot becomes INVISIBLE, while the
        // one inside the tab becomes GONE.
        waitFor(() -> main.mineRedDot.getVisibility() == View.INVISIBLE && dot.getVisibility() == View.GONE);
    }

    private ActivityController<NewMainActivity> openMineTab() throws Exception {
        storeAccount("13800000001");
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        controller.get().findViewById(R.id.ll_main_mine_container).performClick();
        waitFor(() -> controller.get().findViewById(R.id.tv_mine_user_phone) != null);
        return controller;
    }
}
