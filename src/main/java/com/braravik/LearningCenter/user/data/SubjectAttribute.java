/*
 * Holds one subject's value and code, filled either through the setters or from a JSON object with
 * "value" and "code" keys.
 */
package com.braravik.LearningCenter.user.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目属性类
 *
 */
public class SubjectAttribute {

    private String subjectValue;
    private String subjectCode;

    //解析json
    public void parseJSON(JSONObject json) {

        // A null object leaves both fields untouched. With org.json, a missing "value" key throws
        // before either field changes. A missing "code" key leaves the new value beside the old
        // code. In both cases the exception is only printed.
        if (json != null) {
            try {
                subjectValue = json.getString("value");
                subjectCode = json.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getSubjectValue() {
        return subjectValue;
    }

    public void setSubjectValue(String subjectValue) {
        this.subjectValue = subjectValue;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }
}
