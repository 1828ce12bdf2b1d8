/*
 * Pairs a subject id with its display name for the small video subject filter; the boxed Integer
 * id is what lets one entry carry no id at all.
 */
package com.braravik.LearningCenter.studyTask.data;

/**
 * 微课堂筛选的科目 (loadSubjectFromSmallClass 的 data[])；id 为 null 表示"全部"。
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
