/*
 * Relays push custom messages as an app-internal broadcast that carries the info type, the lesson
 * time and the message body. It also keeps the latest lesson-start details in public static fields
 * for other code to read. Intents with any other action are ignored.
 */
package com.braravik.LearningCenter.main.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.main.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息接收器: 把推送消息转成本应用的广播 (JPUSH_INTENT_FILTER), 由 MainActivity / NewMainActivity 接收.
 * 推送的附加字段 (EXTRA_EXTRA, JSON): infoType (1 课程开始, 2 老师已进入课堂, 3 普通消息), planStartTime, lessonPlanId;
 * 消息正文 (EXTRA_MESSAGE) 作为广播的 "data".
 */
public class JPushReceiver extends BroadcastReceiver {

    public static final String JPUSH_INTENT_FILTER = "com.braravik.LearningCenter.jpush";

    /** 最近一次"课程开始"推送的课次 id (0 = 无) 与开课时间 (yyyy-MM-dd HH:mm:ss) */
    public static int lessonPlanId;
    /**
     * Both stay unchanged until a type-1 message with a non-empty time arrives, and other types
     * never clear them.
     */
    public static String lessonStartDate;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // An empty or missing extra becomes an empty object, so infoType reads as 0 and
        // planStartTime as null.
        JSONObject extras = TextUtils.isEmpty(extra) ? new JSONObject() : JSON.parseObject(extra);
        int infoType = extras.getIntValue(MainActivity.INFO_TYPE_KEY);
        String planStartTime = extras.getString(MainActivity.LESSON_TIME_KEY);
        if (infoType == 1 && !TextUtils.isEmpty(planStartTime)) {
            lessonPlanId = extras.getIntValue("lessonPlanId");
            lessonStartDate = planStartTime;
        }

        Intent broadcast = new Intent(JPUSH_INTENT_FILTER);
        // Restricting the broadcast to this package keeps other apps from receiving it.
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(MainActivity.INFO_TYPE_KEY, infoType);
        broadcast.putExtra(MainActivity.LESSON_TIME_KEY, planStartTime);
        broadcast.putExtra("data", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        context.sendBroadcast(broadcast);
    }
}
