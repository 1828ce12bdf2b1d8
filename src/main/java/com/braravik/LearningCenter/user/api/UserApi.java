/*
 * Wraps the profile page requests as POSTs through the shared network manager. Each method turns
 * its int or string arguments into form parameters and passes the caller's callbacks through
 * unchanged. getCities and getGoalColleges take an int area id, the same type as the id carried by
 * the province and city list items.
 */
package com.braravik.LearningCenter.user.api;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息相关请求 (新版页面); 用户详情、修改详情、上传凭证、按名称搜高校见 UserInfoManager
 */
public class UserApi {

    /**
     * 全部省份, data 为 [{id, areaName}]
     */
    public static void getProvinces(ApiCallbacks.ArrayCallback callback, Response.ErrorListener errorListener) {
        // Provinces need no parameters, so null is passed in place of a map.
        DataManagerFactory.networkManager().httpPost("/appLoad/loadProvinces", null, callback, errorListener);
    }

    /**
     * 某省的城市, data 为 [{id, areaName}]
     */
    public static void getCities(int areaId, ApiCallbacks.ArrayCallback callback, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("areaId", String.valueOf(areaId));
        DataManagerFactory.networkManager().httpPost("/appLoad/loadCities", params, callback, errorListener);
    }

    /**
     * 某地区的学校, type 1 为某省的高校, 0 为某市的中学; data 为 [{id, districtname}]
     */
    public static void getGoalColleges(int type, int areaId, ApiCallbacks.ArrayCallback callback, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // Both values are sent as text; type 1 and area 10, for example, become "1" and "10".
        params.put("areaId", String.valueOf(areaId));
        DataManagerFactory.networkManager().httpPost("/appLoad/loadAreaSchools", params, callback, errorListener);
    }

    /**
     * 按名称分页搜中学 (pageNo 从 1 起), data 为 {content: [{name}]}
     */
    public static void searchMiddleSchools(String keyword, int pageNo, ApiCallbacks.ResponseListener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // The keyword is sent exactly as given, with no trimming here.
        params.put("pageNo", String.valueOf(pageNo));
        DataManagerFactory.networkManager().httpPost("/appLoad/searchMiddleSchools", params, listener, errorListener);
    }

    /**
     * 保存QQ号, 失败时 code 0 且 desc 为原因
     */
    public static void saveQQ(String qq, ApiCallbacks.ArrayCallback callback, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Only qq goes to the general detail update endpoint, so no other detail field is included
        // in this request.
        params.put("qq", qq);
        DataManagerFactory.networkManager().httpPost("/userApp/updateAppUserDetailInfo", params, callback, errorListener);
    }
}
