/*
 * Plain serializable record for one school entry, with eleven private fields, each exposed through
 * a getter and setter that store and return the value unchanged. None of them validates input or
 * derives state. Numeric fields read as 0 and string fields as null until set.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 高中信息实体类
 */
public class HighSchoolInfo implements Serializable {

    private long areaIdSzdq;
    private String lqlUrl;
    private int nature;
    private long provinceId;
    private String pyqp;
    private String pysx;
    /**
     * An int, unlike the long area and province ids, so a caller holding a long id must narrow it
     * before calling setSchoolId.
     */
    private int schoolId;
    private String schoolLevel;
    private String schoolName;
    private String tableName;
    private int type;
    public long getAreaIdSzdq() {
        return areaIdSzdq;
    }

    public void setAreaIdSzdq(long areaIdSzdq) {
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

    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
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

    /**
     * The school name is the only field HighSchoolInfoAdapter shows. A null here reaches
     * TextView.setText and shows as empty text.
     */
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
