package com.braravik.LearningCenter.main.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.main.data.NetworkManager;

/**
 * 新版页面的请求回调, 即 NetworkManager 的监听器, 方法名同 NetworkManager.ResponseListener:
 * validate 默认为 code == 1, 其余默认不做处理.
 */
public class ApiCallbacks {

    /** data 为 JSONObject */
    public static abstract class ResponseListener implements NetworkManager.JSONObjectResponseListener {

        @Override
        public boolean validate(JSONObject rawResponse) {
            return NetworkUtils.validate(rawResponse);
        }

        @Override
        public void onFailResponse(JSONObject response) {
        }

        @Override
        public void onDataResponse(JSONObject data) {
        }

        @Override
        public void onUIResponse(JSONObject data) {
        }
    }

    /** data 为 JSONArray */
    public static abstract class ArrayCallback implements NetworkManager.JSONArrayResponseListener {

        @Override
        public boolean validate(JSONObject rawResponse) {
            return NetworkUtils.validate(rawResponse);
        }

        @Override
        public void onFailResponse(JSONObject response) {
        }

        @Override
        public void onDataResponse(JSONArray data) {
        }

        @Override
        public void onUIResponse(JSONArray data) {
        }
    }

    /** data 为原始字符串 */
    public static abstract class ResponseCallback implements NetworkManager.RawResponseListener {

        @Override
        public boolean validate(JSONObject rawResponse) {
            return NetworkUtils.validate(rawResponse);
        }

        @Override
        public void onFailResponse(JSONObject response) {
        }

        @Override
        public void onDataResponse(String data) {
        }

        @Override
        public void onUIResponse(String data) {
        }
    }
}
