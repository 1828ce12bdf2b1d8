/*
 * Reads one province from JSON through parseJSON and carries a sort key that only setSortLetters
 * fills, so callers must set it before sorting with PinyinComparator.
 */
package com.braravik.LearningCenter.user.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份 (assets/provinceInformation.json 的一行: areaId, areaName), sortLetters 为拼音首字母或 "#"
 */
public class ProvinceInfo {

    private String areaId;
    private String areaName;
    private String sortLetters;

    public void parseJSON(JSONObject json) throws JSONException {
        // areaId is kept as text, and a missing key throws JSONException.
        areaId = json.getString("areaId");
        areaName = json.getString("areaName");
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
