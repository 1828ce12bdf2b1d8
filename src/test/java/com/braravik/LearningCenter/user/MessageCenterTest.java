/*
 * Tests the message centre screen against the local server: paging with load-more, marking
 * messages read, opening what a message refers to, deleting selected and then all messages in edit
 * mode, and ending a failed pull-to-refresh. Each test goes through open, which logs in, builds
 * the activity and waits for a given row count, leaving centre and list set for the assertions.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.schoolbag.NewHomeWorkDetailActivity;
import com.braravik.LearningCenter.user.data.MessageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageCenterTest extends AppTestCase {

    private NewMessageCenterActivity centre;
    private ListView list;

    @Test
    public void messagesArePagedMarkedReadAndOpenWhatTheyAreAbout() throws Exception {
        // Adds ten unread messages, ids 10 to 19, all of infoType 3 and the same referenceId; with
        // the three already listed that makes thirteen in all.
        for (int i = 10; i < 20; i++) {
            server.list("messages").add(JSON.parseObject("{appMsgCenterId:" + i + ", userId:1, isRead:0, content:'第" + i
                    + "条', createTime:'2026-11-" + i + " 08:00:00', infoType:3, referenceId:101}"));
        }
        open(10);
        // Showing the first page marks every server message read, including those not yet on
        // screen.
        waitFor(() -> server.list("messages").stream().allMatch(m -> ((JSONObject) m).getIntValue("isRead") == 1));
        // Load-more appends the last three rows to the first ten.
        centre.onLoadMore(null);
        waitFor(() -> list.getCount() == 13);
        centre.onLoadMore(null);
        // A second load-more finds nothing more and adds the footer.
        waitFor(() -> list.getFooterViewsCount() == 1);
        assertFalse(list.getAdapter().isEnabled(13)); // a tap on the "no more" footer is no row tap

        // Row 0 holds one of the three original messages, not one of the ten added.
        MessageInfo newest = (MessageInfo) list.getItemAtPosition(0);
        assertEquals("你的英语作业已批改，快去看看吧", newest.getContent());
        list.performItemClick(null, 0, 0);
        Intent homework = waitForNextActivity(centre);
        // It refers to a homework, so the intent opens the homework detail with its referenceId as
        // a string.
        assertEquals(NewHomeWorkDetailActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals("1002", homework.getStringExtra("referenceId"));
        waitFor(() -> newest.getIsRead() == 1); // shown read once the server took it
        // Row 2 leads to the main screen, which is handed the whole MessageInfo, id 2.
        list.performItemClick(null, 2, 2);
        Intent lesson = waitForNextActivity(centre);
        assertEquals(NewMainActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(2, ((MessageInfo) lesson.getSerializableExtra("MessageInfo")).getAppMsgCenterId());
    }

    @Test
    public void editModeDeletesTheSelectedMessagesThenAll() throws Exception {
        open(3);
        View delete = centre.findViewById(R.id.tv_message_delete);
        // The commit action switches on edit mode, showing the select-all and delete bar.
        centre.findViewById(R.id.tv_action_commit).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_selcet_all_and_delete_container).getVisibility());
        assertFalse(delete.isEnabled());
        // In edit mode a row tap selects the row instead of opening it; rows 0 and 2 are taken.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        delete.performClick();
        waitFor(() -> server.list("messages").size() == 1 && list.getCount() == 1);
        // Only message id 1 remains.
        assertEquals(1, server.list("messages").getJSONObject(0).getIntValue("appMsgCenterId"));

        centre.findViewById(R.id.tv_message_all_select).performClick();
        delete.performClick();
        waitFor(() -> centre.findViewById(R.id.tv_empty_no_date_tip_text).getVisibility() == View.VISIBLE);
        assertTrue(server.list("messages").isEmpty());
        // With no messages left, the edit action is disabled.
        assertFalse(centre.findViewById(R.id.tv_action_commit).isEnabled());
    }

    @Test
    public void aPullThatMeetsANetworkErrorEnds() throws Exception {
        open(3);
        // Every later list request now fails inside the server.
        server.route("/appMsg/loadAppMsgCenterList", request -> {
            throw new IllegalStateException("connection dropped");
        });
        View pull = centre.findViewById(R.id.ptrf_message_center);
        // A drag from near the top to near the bottom acts as a pull-down.
        MineProfileTest.drag(pull, 20, pull.getHeight() - 20);
        waitFor(() -> texts(pull).contains("刷新失败")); // the refresh indicator ends
        assertEquals(0, list.getCount()); // the emptied list is shown empty, no row to tap
    }

    private void open(int rows) throws Exception {
        storeAccount("13800000001");
        centre = Robolectric.buildActivity(NewMessageCenterActivity.class).setup().get();
        list = (ListView) centre.findViewById(R.id.list_view_message);
        waitFor(() -> list.getCount() == rows);
    }
}
