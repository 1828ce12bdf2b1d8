/*
 * Sends a post-lesson rating: it builds a form map of the lesson id, three scores and free text,
 * and posts it through the shared network manager, with the result going to the given listeners.
 */
package com.braravik.LearningCenter.assistStudy.api;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 课后评价请求
 */
public class CommentApi {

    /**
     * 提交课后评价, 三项评分 1-5
     */
    public static void submitComment(String lessonPlanId, String prepare, String communicate, String teach,
                                     String otherComment, NetworkManager.JSONObjectResponseListener responseListener,
                                     Response.ErrorListener errorListener) {
        // All values go as strings, and the scores are not range-checked here, so callers must
        // pass 1 to 5.
        Map<String, String> params = new HashMap<>();
        params.put("lessonPlanId", lessonPlanId);
        params.put("prepareScore", prepare);
        params.put("communicateScore", communicate);
        params.put("teachScore", teach);
        params.put("otherComment", otherComment);
        DataManagerFactory.networkManager().httpPost("/appLearn/saveLessonComment", params,
                responseListener, errorListener);
    }
}
