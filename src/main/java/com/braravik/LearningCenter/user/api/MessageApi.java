/*
 * Wraps each message center request as a POST through the shared network manager. Each method
 * turns its arguments into string form parameters and hands the caller's listeners straight
 * through. No method parses results or keeps state, so responses arrive only in the supplied
 * callbacks.
 */
package com.braravik.LearningCenter.user.api;

import android.content.Context;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心相关请求
 */
public class MessageApi {

    /**
     * 分页取消息 (pageNo 从 1 起), data 为 {content: [MessageInfo]}; 没有 (更多) 消息时 code 为 0
     */
    public static void getMessages(int pageNo, ApiCallbacks.ResponseListener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Page numbers are sent as text; page 2, for example, becomes "2".
        params.put("pageNo", String.valueOf(pageNo));
        DataManagerFactory.networkManager().httpPost("/appMsg/loadAppMsgCenterList", params, listener, errorListener);
    }

    /**
     * 取第一页消息 (进入登录页、主界面时)
     */
    public static void requestMessages(Context context, ApiCallbacks.ResponseListener listener, Response.ErrorListener errorListener) {
        // The context argument is not used, and this always asks for page 1.
        getMessages(1, listener, errorListener);
    }

    /**
     * 未读消息数, data 为数字字符串
     */
    public static void requestUnreadCount(ApiCallbacks.ResponseCallback callback, Response.ErrorListener errorListener) {
        DataManagerFactory.networkManager().httpPost("/appMsg/countUnreadAppMsg", null, callback, errorListener);
    }

    /**
     * 设为已读; appMsgCenterId 为 null 时不带此参数, 即全部设为已读
     */
    public static void markAsRead(String appMsgCenterId, ApiCallbacks.ResponseListener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Leaving the key out, rather than sending an empty value, is what selects every message.
        if (appMsgCenterId != null) {
            params.put("appMsgCenterId", appMsgCenterId);
        }
        DataManagerFactory.networkManager().httpPost("/appMsg/updateAppMsgReadState", params, listener, errorListener);
    }

    /**
     * 删除消息, ids 以 "," 连接
     */
    public static void deleteMessages(String appMsgCenterIds, ApiCallbacks.ResponseListener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Ids 12 and 15, for example, are sent as "12,15"; the string is passed as given, so the
        // caller does the joining.
        params.put("appMsgCenterIds", appMsgCenterIds);
        DataManagerFactory.networkManager().httpPost("/appMsg/deleteAppMsgCenter", params, listener, errorListener);
    }
}
