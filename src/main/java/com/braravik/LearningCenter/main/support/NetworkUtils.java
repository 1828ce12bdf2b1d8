/*
 * Two static checks: whether a parsed fastjson reply carries code 1, and whether the device has an
 * active, connected network.
 */
package com.braravik.LearningCenter.main.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;

public class NetworkUtils {

    public static boolean validate(JSONObject json) {
        // getIntValue gives 0 for a missing code, so such a reply fails.
        return json.getIntValue("code") == 1;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
