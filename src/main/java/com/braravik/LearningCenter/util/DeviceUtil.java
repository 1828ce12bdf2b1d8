/*
 * Collects the device id, model, OS release and app version into a new map for upload, reading the
 * id and version through JPushUtil.
 */
package com.braravik.LearningCenter.util;

import android.content.Context;
import android.os.Build;

import com.braravik.LearningCenter.Utils.JPushUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class DeviceUtil {

    /** 上传用的设备信息 */
    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("deviceId", JPushUtil.getImei(context));
        info.put("deviceModel", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("appVersion", JPushUtil.GetVersion(context));
        // This is a fixed platform code, and the account tests expect "2" in the device record the
        // server stores.
        info.put("platform", "2");
        return info;
    }
}
