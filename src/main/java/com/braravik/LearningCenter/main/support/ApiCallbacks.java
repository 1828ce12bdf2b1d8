/*
 * Provides adapter base classes for network response listeners. One package-private generic base
 * supplies default handlers, and three public subclasses fix the data type to JSON object, JSON
 * array or raw string by also implementing the matching listener interface.
 */
package com.braravik.LearningCenter.main.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.main.data.NetworkManager;

/**
 * 新版页面的请求回调, 即 NetworkManager 的监听器, 方法名同 NetworkManager.ResponseListener:
 * validate 默认为 code == 1, 其余默认不做处理.
 */
public class ApiCallbacks {

    static abstract class Callback<T> implements NetworkManager.ResponseListener<T> {

        @Override
        public boolean validate(JSONObject rawResponse) {
            // Delegates to the shared NetworkUtils check, so every subclass applies the same
            // success rule unless it overrides this.
            return NetworkUtils.validate(rawResponse);
        }

        @Override
        public void onFailResponse(JSONObject response) {
        }

        @Override
        public void onDataResponse(T data) {
        }

        @Override
        public void onUIResponse(T data) {
        }
    }

    /** data 为 JSONObject */
    public static abstract class ResponseListener extends Callback<JSONObject> implements NetworkManager.JSONObjectResponseListener {
    }

    /** data 为 JSONArray */
    public static abstract class ArrayCallback extends Callback<JSONArray> implements NetworkManager.JSONArrayResponseListener {
    }

    /** data 为原始字符串 */
    public static abstract class ResponseCallback extends Callback<String> implements NetworkManager.RawResponseListener {
    }
}
