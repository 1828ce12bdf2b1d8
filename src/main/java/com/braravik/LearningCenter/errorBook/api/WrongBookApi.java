/*
 * Wraps the wrong-question endpoints: each static method builds a string form map from its
 * arguments and posts it through the shared network manager, passing the caller's listeners on
 * unchanged. The list and detail calls take the JSON-object listener, the subject and difficulty
 * lists take the JSON-array listener, and delete takes a raw listener. No state is kept here; the
 * caller passes the page number on each call.
 */
package com.braravik.LearningCenter.errorBook.api;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 错题本请求. 返回数据均在 data 中: 科目列表与难度列表为数组, 错题列表为 {content: [...]},
 * 错题详情为一个错题对象, 删除只看 code.
 */
public class WrongBookApi {

    /** 错题列表每页条数 */
    private static final String PAGE_SIZE = "10";

    /**
     * 有错题的科目列表, data: [{subjectId, subjectName}]
     */
    public static void getSubjects(NetworkManager.JSONArrayResponseListener responseListener,
                                   Response.ErrorListener errorListener) {
        // Sends no parameter map at all.
        DataManagerFactory.networkManager().httpPost("/appLearn/findWrongNotebookSubjects", null,
                responseListener, errorListener);
    }

    /**
     * 某科目错题的难度系数列表, data: [1, 2, ...]
     */
    public static void getDifficultyLevels(int subjectId,
                                           NetworkManager.JSONArrayResponseListener responseListener,
                                           Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // Ids are sent as decimal strings.
        params.put("subjectId", String.valueOf(subjectId));
        DataManagerFactory.networkManager().httpPost("/appLearn/findWrongNotebookDifficultFactors", params,
                responseListener, errorListener);
    }

    /**
     * 错题列表 (分页), difficultFactor 为 null 时不按难度筛选, data: {content: [错题]}
     */
    public static void getWrongBookList(Integer subjectId, Integer difficultFactor, int pageNo,
                                        NetworkManager.JSONObjectResponseListener responseListener,
                                        Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("subjectId", String.valueOf(subjectId));
        // When difficultFactor is null the key is left out of the form entirely.
        if (difficultFactor != null) {
            params.put("difficultFactor", String.valueOf(difficultFactor));
        }
        params.put("pageNo", String.valueOf(pageNo));
        // Always the PAGE_SIZE string, so callers cannot change the page size.
        params.put("pageSize", PAGE_SIZE);
        DataManagerFactory.networkManager().httpPost("/appLearn/findWrongNotebookList", params,
                responseListener, errorListener);
    }

    /**
     * 单道错题详情, data: 错题
     */
    public static void getWrongBookDetail(int wrongNotebookId,
                                          NetworkManager.JSONObjectResponseListener responseListener,
                                          Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("wrongNotebookId", String.valueOf(wrongNotebookId));
        DataManagerFactory.networkManager().httpPost("/appLearn/findWrongNotebookDetail", params,
                responseListener, errorListener);
    }

    /**
     * 删除错题
     */
    public static void deleteWrongBook(int wrongNotebookId,
                                       NetworkManager.RawResponseListener responseListener,
                                       Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("wrongNotebookId", String.valueOf(wrongNotebookId));
        // Uses the same form key as the detail request to name the question to delete.
        DataManagerFactory.networkManager().httpPost("/appLearn/deleteWrongNotebook", params,
                responseListener, errorListener);
    }
}
