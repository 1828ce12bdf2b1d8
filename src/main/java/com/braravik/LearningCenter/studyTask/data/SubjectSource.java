/*
 * Pairs a subject id with its display name for the homework notebook subject filter; it has the
 * same shape as SVSubjectSource, and the boxed Integer id is what allows an entry without an id.
 */
package com.braravik.LearningCenter.studyTask.data;

/**
 * 作业簿筛选的科目 (loadSubjectFromHomework 的 data[])；id 为 null 表示"全部"。
 */
public class SubjectSource {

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
