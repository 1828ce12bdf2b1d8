/*
 * Static helpers that build POST parameters for the schoolbag homework and micro-lesson endpoints
 * and hand them to the shared network manager, passing the caller's listeners through unchanged.
 * Each method fills a fresh map with decimal strings of its ints. Nothing is cached, and results
 * reach the caller only through the listeners. Unfinished homework takes two steps:
 * requestQuestionIds first, then getHomeWorkQuizInfo once for each returned id. Submitted or
 * graded homework needs only the single requestQuestions call.
 */
package com.braravik.LearningCenter.schoolbag.support;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;

import java.util.HashMap;
import java.util.Map;

public class AnswerCardRequest {

    /**
     * 某二级知识点下的微课 (分页)
     *
     * @param status 0：未播，1：已播，null：全部
     */
    public static void getSmallVideos(int pageNo, Integer knowledgeId, Integer status, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        // Null boxed filters are left out of the map entirely rather than sent as text; pageNo is
        // sent on every call.
        if (knowledgeId != null) {
            params.put("knowledgeId", String.valueOf(knowledgeId));
        }
        if (status != null) {
            params.put("status", String.valueOf(status));
        }
        // The video list arrives through a JSON object listener, whereas requestQuestions and
        // requestQuestionIds expect a JSON array.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findSmallVideoByKnowledge", params, responseListener, errorListener);
    }

    /**
     * 按名称搜索微课
     */
    public static void searchSmallVideo(String content, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // content goes in unchanged, with no trimming or null check here.
        params.put("content", content);
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/searchSmallVideo", params, responseListener, errorListener);
    }

    /**
     * 作业下的全部题目 (已提交、已批改的作业一次取全)
     */
    public static void requestQuestions(int homeWorkId, NetworkManager.JSONArrayResponseListener responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findQuizsByHomeWorkId", params, responseListener, errorListener);
    }

    /**
     * 作业下全部题目的 homeWorkQuizId (未完成的作业再逐题获取)
     */
    public static void requestQuestionIds(int homeWorkId, NetworkManager.JSONArrayResponseListener responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findQuizIdsByHomeWorkId", params, responseListener, errorListener);
    }

    /**
     * 单道题目及学生的作答
     */
    public static void getHomeWorkQuizInfo(int homeWorkId, int homeWorkQuizId, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        params.put("homeWorkQuizId", String.valueOf(homeWorkQuizId));
        // Unlike the other helpers, this one does not post to an endpoint itself; it hands the
        // prepared params to StudyTaskManager.getQuizAnswer, which chooses the request path.
        StudyTaskManager.getQuizAnswer(params, responseListener, errorListener);
    }

    /**
     * 作业的答题卡: 评分、评语、作业与学科名称及每题的作答
     */
    public static void requestAnswerCard(int homeWorkId, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        // One call returns the whole card, including every question's answer, so the answer card
        // needs no per-question requests.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findAnswerCard", params, responseListener, errorListener);
    }
}
