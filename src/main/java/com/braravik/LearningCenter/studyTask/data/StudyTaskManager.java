/*
 * Static wrappers around the shared network manager. Each method builds or passes on a map of
 * string parameters and posts it to one relative server path, returning nothing. Replies reach the
 * caller only through the listener given, and failures through the Volley ErrorListener. The type
 * of that listener (JSONObject, JSONArray or raw) picks which httpPost overload is used. No state
 * is kept between calls, so the methods can be called in any order.
 */
package com.braravik.LearningCenter.studyTask.data;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class StudyTaskManager {
    //获取学生学习任务
    public static void getStudyTaskList(Map<String, String> params, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // The caller's map is posted unchanged, so the caller must supply every key this path
        // needs.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findStuLearningTaskList", params, responseListener, errorListener);
    }

    //获取根据homework的学科
    public static void getSubjectFromHomework(NetworkManager.JSONArrayResponseListener responseListener, Response.ErrorListener errorListener) {
        // Passes null instead of a map, so the post carries no parameters; the reply is handed to
        // a JSON array listener.
        DataManagerFactory.networkManager().httpPost("/appLoad/loadSubjectFromHomework", null, responseListener, errorListener);
    }

    //获取点录屏进入详情，更改观看状态
    public static void upDateStatusForSmallVideo(int homeworkDetailId, NetworkManager.RawResponseListener responseListener, Response.ErrorListener errorListener) {
        // Every value in these maps is a string, so the id is sent as decimal text; for example
        // 307 becomes "307".
        Map<String, String> params = new HashMap<>();
        params.put("homeworkDetailId", String.valueOf(homeworkDetailId));
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/upStatusForSmallVideo", params, responseListener, errorListener);
    }

    /**
     * @param homeWorkId
     * @param type       类型，1：简答，2：选择
     * @param responseListener
     * @param errorListener
     */
    public static void getHomeWorkQuestionsById(int homeWorkId, int type, NetworkManager.JSONArrayResponseListener responseListener,
                                                Response.ErrorListener errorListener) {
        // Example: homeWorkId 15 with type 2 posts {"homeWorkId":"15","type":"2"}. The type values
        // match quizType in the question models.
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        params.put("type", String.valueOf(type));
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findQuizsByHomeWorkId", params, responseListener, errorListener);
    }

    //根据单个Quiz获取答案
    public static void getQuizAnswer(Map<String, String> params, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // Takes a caller-built map, so the question's keys must be supplied by the caller.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findSingleHomeWorkQuiz", params, responseListener, errorListener);
    }

    // 保存答案
    public static void getSaveQuizAnswer(Map<String, String> params, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // The choice fragment calls this with homeWorkId, homeWorkQuizId, toHomeWorkQuizId and
        // studentAnswer. It reads the saved question, including its answer field, from the
        // JSONObject reply.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/saveQuizAnswer", params, responseListener, errorListener);
    }

    // 查询答案
    public static void getMarkStatusForQuiz(Map<String, String> params, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // Passes the caller's map straight through; the reply goes to a JSONObject listener.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/markStatusForQuiz", params, responseListener, errorListener);
    }

    // 提交批阅作业
    public static void getCommitHomeWork(int homeWorkId, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // Only homeWorkId is posted.
        Map<String, String> params = new HashMap<>();
        params.put("homeWorkId", String.valueOf(homeWorkId));
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/commitHomeWork", params, responseListener, errorListener);
    }


    // 获取作业列表
    public static void findHomeWorkByConditions(Map<String, String> params, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // Paging and filter keys all come from the caller's map.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findHomeWorkByConditions", params, responseListener, errorListener);
    }

    /**
     * 根据小视频获取科目
     *
     * @param responseListener
     * @param errorListener
     */
    public static void getSubjectFromSmallVideo(NetworkManager.JSONArrayResponseListener responseListener, Response.ErrorListener errorListener) {
        // Like the homework subject call, this posts no parameters and expects a JSON array.
        DataManagerFactory.networkManager().httpPost("/appLoad/loadSubjectFromSmallClass", null, responseListener, errorListener);
    }

    /**
     * 获取录屏中的一级知识点
     *
     * @param params
     * @param responseListener
     * @param errorListener
     */
    public static void getFirstKnowledgeFromSmallVideo(Map<String, String> params, NetworkManager.JSONArrayResponseListener responseListener,
                                                       Response.ErrorListener errorListener) {
        // The first, second and third knowledge-level calls differ only in path; each takes the
        // caller's map and expects a JSON array.
        DataManagerFactory.networkManager().httpPost("/appLoad/loadFirstKnowledgeFromSmallClass", params, responseListener, errorListener);
    }

    /**
     * 获取录屏中的二级知识点
     *
     * @param params
     * @param responseListener
     * @param errorListener
     */
    public static void getSecondKnowledgeFromSmallVideo(Map<String, String> params, NetworkManager.JSONArrayResponseListener responseListener,
                                                        Response.ErrorListener errorListener) {
        DataManagerFactory.networkManager().httpPost("/appLoad/loadSecondKnowledgeFromSmallClass", params, responseListener, errorListener);
    }

    /**
     * 获取录屏中的三级知识点
     *
     * @param params
     * @param responseListener
     * @param errorListener
     */
    public static void getThirdKnowledgeFromSmallVideo(Map<String, String> params, NetworkManager.JSONArrayResponseListener responseListener,
                                                       Response.ErrorListener errorListener) {
        DataManagerFactory.networkManager().httpPost("/appLoad/loadThirdKnowledgeFromSmallClass", params, responseListener, errorListener);
    }

    public static void findSmallVideoByConditions(Map<String, String> params, NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener) {
        // Posts the caller's filter map and hands the JSONObject reply to the listener.
        DataManagerFactory.networkManager().httpPost("/appSchoolBag/findSmallVideoByConditions", params, responseListener, errorListener);
    }

}
