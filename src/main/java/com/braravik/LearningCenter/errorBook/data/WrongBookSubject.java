/*
 * Serializable holder for one subject that has wrong questions, pairing its numeric id with its
 * display name through plain getters and setters; both fields stay null until set.
 */
package com.braravik.LearningCenter.errorBook.data;

import java.io.Serializable;

/**
 * 有错题的科目, fastjson 由 {subjectId, subjectName} 生成.
 */
public class WrongBookSubject implements Serializable {
    private Integer subjectId;// 科目ID
    private String subjectName;// 科目名称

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
