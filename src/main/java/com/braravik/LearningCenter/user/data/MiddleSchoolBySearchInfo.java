/*
 * Holds just the name from UserApi.searchMiddleSchools results, which SchoolAdapter shows as the
 * row text.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 按名称搜到的中学, 选中后作为 EventBus 事件发出
 */
public class MiddleSchoolBySearchInfo implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
