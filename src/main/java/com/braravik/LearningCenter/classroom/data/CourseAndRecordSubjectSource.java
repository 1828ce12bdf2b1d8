/*
 * Serializable holder for where a course/record screen was opened from: an all-subjects flag, a
 * subject id, a subject or plan name, and the source fragment type. It has only plain getters and
 * setters, with no checks or defaults beyond Java's.
 */
package com.braravik.LearningCenter.classroom.data;

import java.io.Serializable;

public class CourseAndRecordSubjectSource implements Serializable {//implements Serializable  可以实现序列化

    private boolean allSubIsClick;//全科
    /**
     * Boxed, so it is null until set, and unboxing an unset value into an int throws
     * NullPointerException.
     */
    private Integer subjectId;//科目id
    private String subjectOrCurrPlanName;//科目名称或者计划名称
    /**
     * A plain int, so it reads 0 until set.
     */
    private int fromFragmentType;//来源的fragmentType
    public int getFromFragmentType() {
        return fromFragmentType;
    }

    public void setFromFragmentType(int fromFragmentType) {
        this.fromFragmentType = fromFragmentType;
    }


    public boolean isAllSubIsClick() {
        return allSubIsClick;
    }

    public void setAllSubIsClick(boolean allSubIsClick) {
        this.allSubIsClick = allSubIsClick;
    }

    public Integer getSubjectId() {
        return subjectId;

    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectOrCurrPlanName() {
        return subjectOrCurrPlanName;
    }

    public void setSubjectOrCurrPlanName(String subjectOrCurrPlanName) {
        this.subjectOrCurrPlanName = subjectOrCurrPlanName;
    }
}
