package com.braravik.LearningCenter.classroom.api;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 课堂(课程/记录)请求
 * 课次列表本身见 RecentClassManager.getLessonPlanDetailInfo (/appLearn/getUserDtailLessonPlan)
 */
public class CourseApi {

    /**
     * 学科列表
     *
     * @param status 1:课程 3:记录
     * data: [{subjectId, subjectOrCurrPlanName}]
     */
    public static void getSubjectList(int status, NetworkManager.JSONArrayResponseListener responseListener,
                                      Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        DataManagerFactory.networkManager().httpPost("/appLearn/getUserApplySubjectOrCurr", params,
                responseListener, errorListener);
    }

    /**
     * 按年月统计的课次数
     *
     * @param params 课程: startTime, status=2; 记录: endTime, status=1; 可选 subjectId
     * data: [{lessonYearMonth (yyyy-MM), lessons}]
     */
    public static void getTopCourses(Map<String, String> params, NetworkManager.JSONArrayResponseListener responseListener,
                                     Response.ErrorListener errorListener) {
        DataManagerFactory.networkManager().httpPost("/appLearn/getUserLessonYearMonth", params,
                responseListener, errorListener);
    }
}
