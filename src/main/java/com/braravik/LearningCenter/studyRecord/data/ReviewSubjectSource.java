/*
 * A Serializable holder for one subject row, pairing a display name with a subject id and a plan
 * id.
 */
package com.braravik.LearningCenter.studyRecord.data;

import java.io.Serializable;

/**
 * @desc :  获取学习任务,复习笔记列表的学科信息
 */
public class ReviewSubjectSource implements Serializable{

    private String subjectOrCurrPlanName;
    /**
     * Boxed Integer, so it can be null. Assigning getSubjectId() straight to an int unboxes it and
     * throws NullPointerException when null, unlike currPlanId, which defaults to 0.
     */
    private Integer subjectId;
    private int currPlanId;

    public String getSubjectOrCurrPlanName() {
        return subjectOrCurrPlanName;
    }

    public void setSubjectOrCurrPlanName(String subjectOrCurrPlanName) {
        this.subjectOrCurrPlanName = subjectOrCurrPlanName;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public int getCurrPlanId() {
        return currPlanId;
    }

    public void setCurrPlanId(int currPlanId) {
        this.currPlanId = currPlanId;
    }

}
