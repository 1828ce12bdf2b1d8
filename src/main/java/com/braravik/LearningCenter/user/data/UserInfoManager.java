/*
 * Static request helpers that post form parameters to server paths through
 * DataManagerFactory.networkManager() and pass the caller's listeners straight through, except for
 * the version check. That check wraps the caller's object listener in an array listener. validate
 * accepts code 0 and keeps versionNum, and onUIResponse picks a download entry and shows a confirm
 * dialog. The caller then hears onUIResponse(null) when no update is offered or the user declines,
 * and onDataResponse(null) when the user goes to download.
 */
package com.braravik.LearningCenter.user.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.braravik.LearningCenter.Utils.JPushUtil;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息相关请求
 *
 */
public class UserInfoManager {

    /**
     * 请求服务器 校验app版本号方法
     */
    public static void validateAppVersionUpdateOrNot(final Context context, final NetworkManager.JSONObjectResponseListener jsonObjectResponseListener,
                                                     Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the app's own version from JPushUtil.GetVersion together with platform as the
        // string "2".
        params.put("appVersion", JPushUtil.GetVersion(context));
        params.put("platform",String.valueOf(2));
        DataManagerFactory.networkManager().httpPost("/userApp/validateAppVersionUpdateOrNot", params, new NetworkManager.JSONArrayResponseListener() {
            // Filled only by validate when code is 0, and read later by the dialog text of this
            // same request.
            private String versionNum;

            @Override
            public boolean validate(JSONObject response) {
                // A non-zero code returns false, so versionNum stays unset for that response.
                if (response.getIntValue("code") == 0) {
                    versionNum = response.getString("versionNum");
                    return true;
                }
                return false;
            }

            @Override
            public void onDataResponse(JSONArray array) {

            }

            @Override
            public void onUIResponse(JSONArray array) {
                if (array != null) {

                    JSONObject jsonObject = null;
                    // Takes the first entry whose versionId the device release is at or above, compared
                    // as numbers part by part; break stops at that entry.
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject json = array.getJSONObject(i);

                        // Each entry's versionId is checked against the device OS release, not the
                        // app version sent in the request.
                        String osVersion = Build.VERSION.RELEASE;
                        Log.d("osVersion","osVersion:"+osVersion);
                        String osVersionServer = json.getString("versionId");

                        if (compareVersions(osVersion, osVersionServer) >= 0) {
                            jsonObject = json;
                            break;
                        }
                    }
                    // No entry matched, so the caller gets onUIResponse(null), the same signal as
                    // a null array or a declined dialog.
                    if (jsonObject == null) {
                        jsonObjectResponseListener.onUIResponse(null);
                        return;
                    }
                    final String url = jsonObject.getString("downLoadUrl");

                    // setCancelable(false) makes the two buttons the intended way out of the
                    // dialog, and each one reports back to the caller.
                    DataManagerFactory.alertManager().showDialog(
                            new ConfirmDialog(context, "发现新版本(V" + versionNum + ")\n是否前往下载")
                                    .setLeftButton(null, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            jsonObjectResponseListener.onUIResponse(null);
                                        }
                                    })
                                    .setRightButton(null, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Reports to the caller first, then opens downLoadUrl
                                            // with an ACTION_VIEW intent in whatever app handles
                                            // that link.
                                            jsonObjectResponseListener.onDataResponse(null);
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            context.startActivity(intent);
                                        }
                                    }).setCancelable(false));
                } else {
                    jsonObjectResponseListener.onUIResponse(null);
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // Server failure responses go to the caller unchanged, while network errors reach
                // errorListener directly.
                jsonObjectResponseListener.onFailResponse(response);
            }
        }, errorListener);
    }

    /**
     * 获取用户详情信息
     */
    public static void getUserInfo(final NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener listener) {
        // Posts with null params and passes both listeners through unchanged, so the caller parses
        // the detail object itself.
        DataManagerFactory.networkManager().httpPost("/userApp/getUserDetailInfo", null, responseListener, listener);
    }

    /**
     * 更新用户详细信息
     */
    public static void updataUserInfo(Map<String, String> params, final NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener listener) {
        DataManagerFactory.networkManager().httpPost("/userApp/updateAppUserDetailInfo", params, responseListener, listener);

    }

    /**
     * 获取七牛云uploadToken 认证信息
     */
    public static void getQiNiuYunInfo(final NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener listener) {
        DataManagerFactory.networkManager().httpPost("/appQiNiu/uploadToken", null, responseListener, listener);

    }

    /**
     * 获取高中列表
     *
     * @param schoolName       学校名称
     * @param responseListener 高中列表
     */
    public static void getHighSchools(String schoolName, final NetworkManager.JSONArrayResponseListener responseListener, Response.ErrorListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("schoolName", schoolName);

        // schoolName is the only parameter, and the result array goes straight to the caller's
        // array listener.
        DataManagerFactory.networkManager().httpPost("/appLoad/loadSchools", params, responseListener, listener);
    }

    /**
     * 按数字逐段比较版本号, 如 "15" 大于 "5.0"
     */
    private static int compareVersions(String a, String b) {
        // Splits on literal dots and compares part by part as ints, padding the shorter side with
        // 0. For "15" against "5.0", the first part gives 15-5=10, which is returned. For "8.1"
        // against "8.1.0", the third part gives 0-0, so the result is 0. Every part must parse
        // with Integer.parseInt, or NumberFormatException is thrown.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

}
