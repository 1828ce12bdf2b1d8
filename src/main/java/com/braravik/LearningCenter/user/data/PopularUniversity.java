/*
 * Reads one popular college from a JSON object and exposes it read-only; both getters return null
 * until parseJSON has run.
 */
package com.braravik.LearningCenter.user.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门高校 (assets/popularUniversities.json 的一行: schoolName, schoolId)
 */
public class PopularUniversity {

    private String schoolName;
    private String schoolId;

    public void parseJSON(JSONObject json) throws JSONException {
        schoolName = json.getString("schoolName");
        // getString throws JSONException when a key is missing, so schoolName may already be set
        // when the schoolId read fails.
        schoolId = json.getString("schoolId");
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolId() {
        return schoolId;
    }
}
