/*
 * Serializable data holder for one school returned by a conditional target-college search. It has
 * no logic beyond paired getters and setters, so each field keeps whatever the caller or a
 * deserializer last wrote. Int fields read as 0 and String fields as null until they are set.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 条件搜索目标院校 获取的学校信息model
 */

public class GoalCollegeBySearchInfo implements Serializable {
    //所在地区id
    private int areaIdSzdq;
    //录取率地址
    private String lqlUrl;
    //学校类别
    private int nature;
    //省份id
    private int provinceId;
    /**
     * Neither pyqp nor pysx is checked or formatted by this class; values are stored and returned
     * unchanged.
     */
    private String pyqp;
    private String pysx;
    //学校ID
    private int schoolId;
    //学校层次
    private String schoolLevel;
    //学校名称
    private String schoolName;
    /**
     * No setter validates its input, so null or empty strings pass through as they are.
     */
    private String tableName;
    /**
     * Like nature and provinceId, this is a primitive int, so an unset value reads as 0 and cannot
     * be told apart from an explicit 0.
     */
    private int type;

    public int getAreaIdSzdq() {
        return areaIdSzdq;
    }

    public void setAreaIdSzdq(int areaIdSzdq) {
        this.areaIdSzdq = areaIdSzdq;
    }

    public String getLqlUrl() {
        return lqlUrl;
    }

    public void setLqlUrl(String lqlUrl) {
        this.lqlUrl = lqlUrl;
    }

    public int getNature() {
        return nature;
    }

    public void setNature(int nature) {
        this.nature = nature;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getPyqp() {
        return pyqp;
    }

    public void setPyqp(String pyqp) {
        this.pyqp = pyqp;
    }

    public String getPysx() {
        return pysx;
    }

    public void setPysx(String pysx) {
        this.pysx = pysx;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolLevel() {
        return schoolLevel;
    }

    public void setSchoolLevel(String schoolLevel) {
        this.schoolLevel = schoolLevel;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
