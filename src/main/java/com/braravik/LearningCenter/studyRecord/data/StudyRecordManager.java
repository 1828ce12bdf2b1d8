/*
 * Static helpers that each send one POST to a path under /appLearn through
 * DataManagerFactory.networkManager().httpPost and hand back the result through the caller's
 * listeners. The class keeps no state, so the calls can be made in any order. The lesson calls
 * send their arguments as a string map keyed by parameter name. The listener type tells how the
 * reply is handed back: raw for teacher feedback, a JSON object for the quiz ids and quiz detail,
 * and a JSON array for the subject list.
 */
package com.braravik.LearningCenter.studyRecord.data;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class StudyRecordManager {

    /**
     * 点评
     * @param lessonPlanId
     * @param responseListener
     * @param errorListener
     */
    public static void getTeacherClassComments(String lessonPlanId,
                                               NetworkManager.RawResponseListener responseListener,
                                               Response.ErrorListener errorListener){
        // The lesson plan id is sent as a String, so a numeric id must be converted by the caller.
        Map<String,String> map = new HashMap<>();
        map.put("lessonPlanId",lessonPlanId);
        DataManagerFactory.networkManager().httpPost("/appLearn/getTeacherFeedback",
                map,responseListener,errorListener);
    }
    
    /**
     * 获取课后练习ids
     * @param lessonPlanId
     * @param responseListener
     * @param errorListener
     */
    public static void findLessonQuizIds(String lessonPlanId,
                                         NetworkManager.JSONObjectResponseListener responseListener,
                                         Response.ErrorListener errorListener){
        Map<String,String> map = new HashMap<>();
        map.put("lessonPlanId",lessonPlanId);
        DataManagerFactory.networkManager().httpPost("/appLearn/findLessonQuizIds",
                map,responseListener,errorListener);
    }
    

    /**
     *  获取课后练习详情
     * @param lessonPlanId
     * @param quizId
     * @param type
     * @param responseListener
     * @param errorListener
     */
    public static void findClassUrlAndChatRecordApp(String lessonPlanId,
                                                    String quizId,
                                         String type,
                                         NetworkManager.JSONObjectResponseListener responseListener, Response.ErrorListener errorListener){
        // Exactly three fields are sent, and a null argument is put into the map as a null value,
        // not left out.
        Map<String,String> map = new HashMap<>();
        map.put("lessonPlanId",lessonPlanId);
        map.put("quizId",quizId);
        map.put("type",type);
        DataManagerFactory.networkManager().httpPost("/appLearn/findClassUrlAndChatRecordApp",
                map,responseListener,errorListener);
    }

    /**
     * 获取复习笔记的学科列表
     * @param responseListener
     * @param errorListener
     */
    public static void getReviewSubjectList(NetworkManager.JSONArrayResponseListener responseListener, Response.ErrorListener errorListener){
        // Unlike the other calls it builds no map and passes null as the parameters, and its
        // listener expects a JSON array rather than an object.
        DataManagerFactory.networkManager().httpPost("/appLearn/getUserApplySubjectOrCurr",
                null,responseListener,errorListener);
    }
}
