/*
 * Holds one city from UserApi.getCities; ProvinceAdapter shows areaName, and the id is an int like
 * the areaId that getGoalColleges takes.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 城市 (服务器返回的 id + areaName)
 */
public class NewCityInfo implements Serializable {

    private int id;
    private String areaName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
