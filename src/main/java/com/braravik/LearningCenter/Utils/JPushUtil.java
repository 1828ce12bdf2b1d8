/*
 * Reads the app's version name and the device's ANDROID_ID setting, each giving an empty string
 * instead of an exception or null.
 */
package com.braravik.LearningCenter.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 推送与设备信息
 */
public class JPushUtil {

    /** 应用版本名, 取不到时返回空串 */
    public static String GetVersion(Context context) {
        try {
            // Flag 0 requests only the basic package info, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 设备标识, 取不到时返回空串 */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
