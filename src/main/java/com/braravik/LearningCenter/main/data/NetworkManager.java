/*
 * Sends HTTP requests through one Volley queue to a server base URL read from a system property.
 * httpPost and httpGet wrap each call in a DataRequest. Its listener parses the body as a JSON
 * object and lets the ResponseListener validate it. It then takes the "data" field in the shape
 * chosen by the listener's sub-interface. The listener calls onDataResponse directly and posts
 * onUIResponse to the main handler. Validation failures go to onFailResponse, and any exception
 * during handling becomes a ParseError. Every request carries the stored account entries as
 * headers.
 */
package com.braravik.LearningCenter.main.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.support.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager {

    private Application application;
    /**
     * Request paths are appended to this prefix without a separator, so each path must bring its
     * own leading slash.
     */
    private String urlPrefix = System.getProperty("learningcenter.server", "http://www.tutoring.example");
    private RequestQueue requestQueue = null;

    /** 构造函数 - 外部无法调用保证唯一性  */
    protected NetworkManager(Context context){
        this.application = (Application)context.getApplicationContext();
        // One queue serves every request made through this manager. It is built on the application
        // context so that no Activity is held.
        requestQueue = Volley.newRequestQueue(application);
    }

    /**
     * 获取请求队列
     *
     * @return
     */
    public RequestQueue getRequestQueue(){
        return requestQueue;
    }

    /**
     * 请求返回监听器
     *
     * @param <T>
     */
    public interface ResponseListener<T> {

        /**
         * 验证返回数据结构正确性
         *
         * @param rawResponse
         * @return
         */
        abstract boolean validate(JSONObject rawResponse);

        /**
         * 请求数据失败返回数据
         *
         * @param response
         */
        abstract void onFailResponse(JSONObject response);

        /**
         * 请求数据返回数据
         *
         * @param data
         */
        abstract void onDataResponse(T data);

        /**
         * 请求数据返回数据
         * 注意：在主线程执行，仅可更改UI
         *
         * @param data
         */
        abstract void onUIResponse(T data);

    }

    /**
     * 默认返回监听器
     */
    public static abstract class DefaultResponseListener implements JSONObjectResponseListener {

        /**
         * Subclasses only implement the three callbacks. The success test is delegated to
         * NetworkUtils, and data extraction uses the JSON-object shape.
         */
        @Override
        public boolean validate(JSONObject rawResponse) {
            return NetworkUtils.validate(rawResponse);
        }
    }

    /**
     * json对象返回监听器
     */
    public static interface JSONObjectResponseListener extends ResponseListener<JSONObject> {

    }

    /**
     * json数组返回监听器
     */
    public static interface JSONArrayResponseListener extends ResponseListener<JSONArray> {

    }

    /**
     * 原始数据返回监听器
     */
    public static interface RawResponseListener extends ResponseListener<String> {

    }

    /**
     * HTTP POST REQUEST with JSON
     *
     * @param url
     * @param params
     * @param responseListener
     */
    public void httpPost(String url, Map<String, String> params, final ResponseListener responseListener, Response.ErrorListener errorListener){
        // For POST, the params map is sent as a form body through getParams.
        requestQueue.add(new NetworkManager.DataRequest(Request.Method.POST, urlPrefix + url, params, responseListener, errorListener));
    }

    /**
     * HTTP GET REQUEST with JSON
     *
     * @param url
     * @param params
     * @param responseListener
     */
    public void httpGet(String url, Map<String, String> params, final ResponseListener responseListener, Response.ErrorListener errorListener){
        // a GET has no body: the params go into the query string
        Uri.Builder uri = Uri.parse(urlPrefix + url).buildUpon();
        // With null params, the base URL is requested unchanged.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        requestQueue.add(new NetworkManager.DataRequest(Request.Method.GET, uri.toString(), params, responseListener, errorListener));
    }

    /**
     * 请求类
     */
    public class DataRequest extends StringRequest{

        /**
         * Kept only for the log message in getHeaders. The response listener uses the constructor
         * parameter instead, because an anonymous class passed to super cannot read fields.
         */
        private String url;
        private Map<String, String> params;

        public DataRequest(int method, final String url, Map<String, String> params, final ResponseListener responseListener, final Response.ErrorListener errorListener) {
            super(method, url, new Response.Listener<String>() {

                @Override
                /**
                 * String JSON Response
                 */
                public void onResponse(String response) {

                    Log.d("NetworkManager", response);

                    try{

                        // parse
                        JSONObject jsonObject = JSON.parseObject(response);

                        Object data = null;

                        // A false result routes the whole parsed object to onFailResponse, and
                        // neither data callback runs.
                        if(responseListener.validate(jsonObject)){

                            // get data
                            if(responseListener instanceof JSONObjectResponseListener) {
                                // For a body such as {"data":{...}}, a JSONObjectResponseListener
                                // receives the inner object. A listener that implements none of
                                // the three sub-interfaces gets null.
                                data = jsonObject.getJSONObject("data");
                            } else if(responseListener instanceof JSONArrayResponseListener){
                                data = jsonObject.getJSONArray("data");
                            } else if(responseListener instanceof RawResponseListener){
                                data = jsonObject.getString("data");
                            }

                            // on response
                            responseListener.onDataResponse(data);

                            // Copied into a final local so that the Runnable can capture it.
                            final Object uiData = data;

                            // onUIResponse runs later on the main thread, after onDataResponse has
                            // already returned.
                            Application.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    responseListener.onUIResponse(uiData);
                                }
                            });

                        } else {

                            // validate fail
                            responseListener.onFailResponse(jsonObject);
                        }

                    } catch (Exception e){

                        // This catch reports both a body that fails to parse and an exception
                        // thrown by the listener's own callbacks as a ParseError. When
                        // errorListener is null, the failure is only logged.
                        Log.d("NetworkManager", "url=[" + url + "] response format error!", e);
                        if (errorListener != null) {
                            errorListener.onErrorResponse(new ParseError(e));
                        }
                    }

                }

            }, errorListener);

            this.url = url;
            this.params = params;

        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {

            // A new map is built on each call, so a change to the stored account shows up on the
            // next request.
            Map<String, String> headerMap = new HashMap<String, String>();

            try {
                //获取登录信息
                Map<String, ?> temp = DataManagerFactory.localManager().getAccount();
                if(temp != null){
                    for (Map.Entry<String, ?> entry : temp.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        // Null values are left out and other values are converted to text; for
                        // example, Integer 42 becomes the header "42".
                        if(value != null){
                            headerMap.put(key.toString(), value.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // If reading the account fails, for example because DataManagerFactory was not
                // initialized, the error is logged. The request still goes out with the headers
                // gathered so far.
                Log.d("NetworkManager", "url=[" + url + "] getHeaders error!", e);
            }

            return headerMap;

        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Null params fall back to Volley's default of no form parameters.
            return params != null ? params : super.getParams();
        }

    }


}
