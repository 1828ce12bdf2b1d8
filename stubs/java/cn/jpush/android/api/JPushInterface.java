/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry serves here and whose push servers
 * can't be had. It keeps the push switch and the alias in memory; a push message is delivered by broadcasting
 * the SDK's own receive action to this app (see ACTION_MESSAGE_RECEIVED), as the real SDK would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class JPushInterface {

    /** Broadcast action of a received custom message; extras EXTRA_MESSAGE and EXTRA_EXTRA. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean stopped;
    private static String alias;
    private static BasicPushNotificationBuilder notificationBuilder;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /** Sets the alias; the callback, if any, gets code 0 (success). */
    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, newAlias, Collections.<String>emptySet());
        }
    }

    /**
     * Delivers a custom push message to this app, as the push service does: the SDK's receive action, with the
     * message text and its extras (a JSON object string), to the app's own receivers. Nothing arrives while
     * push is stopped.
     */
    public static void deliver(Context context, String message, String extras) {
        if (stopped) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }

    /** The alias last set (for the app's host or a test to address pushes). */
    public static String getAlias() {
        return alias;
    }
}
