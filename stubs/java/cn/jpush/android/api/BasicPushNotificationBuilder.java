/* Stand-in for the JPush SDK's notification style (cn.jpush.android.api.BasicPushNotificationBuilder). */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
