/*
 * Holds one school from UserApi.getGoalColleges, mirroring its id and districtname keys, and
 * SchoolAdapter shows districtname as the row name. fromActivity is a plain string that the sender
 * fills in before posting.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 某地区的学校 (高校或中学), 选中后作为 EventBus 事件发出, fromActivity 标明来源页面
 */
public class GoalCollegeInfo implements Serializable {

    private int id;
    private String districtname;
    private String fromActivity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }

    public String getFromActivity() {
        return fromActivity;
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }
}
