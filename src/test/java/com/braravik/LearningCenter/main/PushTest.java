/*
 * Checks that a push delivered through JPushInterface is rebroadcast inside the app under the
 * action in JPushReceiver.JPUSH_INTENT_FILTER, with the message text as the "data" extra, the
 * JSON's infoType as an int extra, and its lessonPlanId stored in the receiver's static field.
 */
package com.braravik.LearningCenter.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.main.support.JPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class PushTest extends AppTestCase {

    @Test
    public void pushMessageReachesTheAppBroadcast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Final so the anonymous receiver can append to it; the test reads it after waiting.
        final List<Intent> received = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(JPushReceiver.JPUSH_INTENT_FILTER));

        JPushInterface.deliver(app, "数学课 19:00 开始", "{\"infoType\":1,\"planStartTime\":\"2026-12-17 19:00:00\",\"lessonPlanId\":104}");
        // Delivery may reach the receiver later, so the assertions wait until exactly one
        // broadcast has arrived.
        waitFor(() -> received.size() == 1);
        assertEquals(1, received.get(0).getIntExtra("infoType", 0));
        assertEquals("数学课 19:00 开始", received.get(0).getStringExtra("data"));
        // lessonPlanId is a static field, so it is read after delivery and must equal the 104
        // carried in the extras JSON.
        assertEquals(104, JPushReceiver.lessonPlanId);

    }

}
