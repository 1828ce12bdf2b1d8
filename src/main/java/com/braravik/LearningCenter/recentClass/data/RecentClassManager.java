/*
 * Static network helpers for the recent-class screen. Each one builds form parameters and posts
 * them through DataManagerFactory.networkManager(). refreshLessonPlanList also replaces the shared
 * monthOfDayLessons array before calling the caller's data callback, so callers can read the array
 * there. The other methods pass the caller's listeners straight through.
 */
package com.braravik.LearningCenter.recentClass.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentClassManager {

    /**
     * 月份中的每一天作为索引,每天对应该天的MonthOfDayLesson对象
     */
    public static MonthOfDayLesson[] monthOfDayLessons;

    /**
     * monthOfDayLessons stays null until the first data response, and each response replaces it
     * with a new array rather than updating the old one.
     */
    public static void refreshLessonPlanList(String firstDay, String lastDay,
                                             NetworkManager.JSONObjectResponseListener responseListener,
                                             Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Requests one page of up to 999 records, so a whole month is expected to arrive in a
        // single response.
        params.put("type", String.valueOf(2));
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(999));
        // An empty bound on either side discards both values and uses the current month's first
        // and last day.
        if (TextUtils.isEmpty(firstDay) || TextUtils.isEmpty(lastDay)) {
            firstDay = TimeUtil.getTheFirstDayOfMonth();
            lastDay = TimeUtil.getTheLastDayOfMonth();
        }
        params.put("planStartTime", firstDay);
        params.put("planEndTime", lastDay);

        DataManagerFactory.networkManager().httpPost("/appLearn/getUserDtailLessonPlan", params,
                new NetworkManager.JSONObjectResponseListener() {
                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        // A code of 0 with exactly this desc text is accepted as valid, so an
                        // empty result still reaches onDataResponse. Every other response goes
                        // through NetworkUtils.validate.
                        if (rawResponse.getIntValue("code") == 0 && "获取用户详细上课记录或者近期课程列表为空！".equals(rawResponse.getString("desc"))) {
                            return true;
                        }
                        return NetworkUtils.validate(rawResponse);
                    }

                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (data != null) {
                            String content = data.getString("content");
                            //1 解析出来成list
                            List<LessonPlan> lessonPlans = JSONArray
                                    .parseArray(content, LessonPlan.class);
                            //2 初始化 MonthOfDayLesson数组,大小固定为31
                            monthOfDayLessons = new MonthOfDayLesson[31];
                            //3 循环遍历list,按天封装到数组中
                            for (LessonPlan lessonPlan : lessonPlans) {
                                // The third part of the lesson's planStartTime, as split by
                                // TimeUtil.splitDateString, is taken as the day of month.
                                String dayString = TimeUtil.splitDateString(lessonPlan
                                        .getPlanStartTime(), 2);
                                // A part of "15" gives index 14. The value must lie between 1 and
                                // 31 to fit the array.
                                int dayIndex = Integer.valueOf(dayString) - 1; //减1相当于用作数组索引了
                                MonthOfDayLesson monthOfDayLesson = monthOfDayLessons[dayIndex];
                                if (monthOfDayLesson == null) {
                                    monthOfDayLesson = new MonthOfDayLesson(new ArrayList<LessonPlan>());
                                }
                                monthOfDayLesson.setDate(lessonPlan.getPlanStartTime());
                                monthOfDayLesson.getLessonPlansList().add(lessonPlan);
                                // Storing the bucket back is needed only when it was newly created
                                // above, and is harmless otherwise.
                                monthOfDayLessons[dayIndex] = monthOfDayLesson;
                            }

                            //! 翻转每天的课程列表
                            for (MonthOfDayLesson monthOfDayLesson : monthOfDayLessons) {
                                // Lessons were appended in response order, so each day's list ends
                                // up in reverse response order. A server order of A then B becomes
                                // B then A.
                                if (monthOfDayLesson != null)
                                    Collections.reverse(monthOfDayLesson.getLessonPlansList());
                            }
                        } else {
                            //data为空时加载空数组
                            monthOfDayLessons = new MonthOfDayLesson[31];
                        }
                        // Forwarded only after the array is fully built, so the fragment's
                        // callback reads the finished data.
                        responseListener.onDataResponse(data);
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {
                        responseListener.onUIResponse(data);
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        responseListener.onFailResponse(response);
                    }
                },
                errorListener);
    }


    /**
     * Same endpoint as refreshLessonPlanList, but with caller-supplied params and no bucketing or
     * special validation.
     */
    public static void getLessonPlanDetailInfo(Map<String, String> params,
                                               NetworkManager.JSONObjectResponseListener responseListener,
                                               Response.ErrorListener errorListener) {
        DataManagerFactory.networkManager().httpPost("/appLearn/getUserDtailLessonPlan", params,
                responseListener, errorListener);
    }

    /**
     * Posts the old password only and leaves all response handling to the caller's listeners.
     */
    public static void validateOldPwd(String oldPassword, NetworkManager.JSONObjectResponseListener responseListener,
                                      Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        DataManagerFactory.networkManager().httpPost("/userApp/validateOldPwd", params, responseListener,
                errorListener);
    }


    public static void changePasswordByOldPwd(String oldPassword, String newPassword,
                                              NetworkManager.JSONObjectResponseListener responseListener,
                                              Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        DataManagerFactory.networkManager().httpPost("/userApp/changePasswordByOldPwd", params, responseListener,
                errorListener);
    }
}
