package com.braravik.LearningCenter.schoolbag.data;

/**
 * 微课的学科 (subjectId 为 null 表示全部)
 */
public class SVSubjectSource {

    private Integer subjectId;
    private String subjectName;

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
