/*
 * Holds the user detail as String bean properties, and being Serializable it can travel in an
 * Intent or Bundle. Every field, including sex, examYear and qq, is text, so no conversion or
 * validation happens here, and unset fields read as null.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 用户详情 (/userApp/getUserDetailInfo 的 data)
 */
public class UserInfo implements Serializable {

    private String email;
    private String sex;
    private String presentSchool;
    private String areaName;
    private String goalSchool;
    private String examYear;
    private String qq;
    private String wenLike;
    private String phone;
    private String headImageUrl;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPresentSchool() {
        return presentSchool;
    }

    public void setPresentSchool(String presentSchool) {
        this.presentSchool = presentSchool;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getGoalSchool() {
        return goalSchool;
    }

    public void setGoalSchool(String goalSchool) {
        this.goalSchool = goalSchool;
    }

    public String getExamYear() {
        return examYear;
    }

    public void setExamYear(String examYear) {
        this.examYear = examYear;
    }

    /**
     * These accessors are spelled getQQ and setQQ, so JavaBeans introspection names the property
     * QQ rather than qq.
     */
    public String getQQ() {
        return qq;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public String getWenLike() {
        return wenLike;
    }

    public void setWenLike(String wenLike) {
        this.wenLike = wenLike;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * headImageUrl is only stored, and nothing here checks that it is a URL.
     */
    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }
}
