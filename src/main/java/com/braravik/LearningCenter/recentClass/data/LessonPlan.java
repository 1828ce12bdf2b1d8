/*
 * A single lesson record with string fields and an int status. fastjson fills it from the server
 * response, and it is passed between screens through Serializable. compareTo parses the time
 * strings again on every call, so sorting a list parses each element's times several times.
 */
package com.braravik.LearningCenter.recentClass.data;

import com.braravik.LearningCenter.Utils.TimeUtil;

import java.io.Serializable;

/**
 * One scheduled lesson, filled by fastjson through its setters. Instances sort by the earlier of
 * the planned and real start times (the planned one alone while the lesson has no real start).
 */
public class LessonPlan implements Serializable, Comparable<LessonPlan> {

    /**
     * status 为 3 表示课程已结束
     * planStartTime 与 realPlanStartTime 中较早的一个用于排序
     */

    private String planStartTime;
    private String teacherName;
    /**
     * Compared against 3 by the fragment, and only lessons with status 3 open the comments screen.
     */
    private int status;
    private String recordUrl;
    private String lessonPlanId;
    private String imageUrl;
    private String currPlanName;
    private String isOrNotComment;
    private String planEndTime;
    private String versionName;
    private String subjectName;

    /**
     * May be null, and compareTo then uses planStartTime alone.
     */
    private String realPlanStartTime;

    public String getRealPlanStartTime() {
        return realPlanStartTime;
    }

    public void setRealPlanStartTime(String realPlanStartTime) {
        this.realPlanStartTime = realPlanStartTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public String getLessonPlanId() {
        return lessonPlanId;
    }

    public void setLessonPlanId(String lessonPlanId) {
        this.lessonPlanId = lessonPlanId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCurrPlanName() {
        return currPlanName;
    }

    public void setCurrPlanName(String currPlanName) {
        this.currPlanName = currPlanName;
    }

    public String getIsOrNotComment() {
        return isOrNotComment;
    }

    public void setIsOrNotComment(String isOrNotComment) {
        this.isOrNotComment = isOrNotComment;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public String toString() {
        return "LessonPlan{" +
                "planStartTime='" + planStartTime + '\'' +
                ", realPlanStartTime='" + realPlanStartTime + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", recordUrl='" + recordUrl + '\'' +
                ", lessonPlanId='" + lessonPlanId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", currPlanName='" + currPlanName + '\'' +
                ", isOrNotComment='" + isOrNotComment + '\'' +
                ", planEndTime='" + planEndTime + '\'' +
                ", versionName='" + versionName + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public int compareTo(LessonPlan another) {
        // Needs a non-null planStartTime that TimeUtil.timeStringToDate can parse. Only
        // realPlanStartTime is checked for null.
        long aPlanTime = TimeUtil.timeStringToDate(getPlanStartTime()).getTime();
        long aRealTime = getRealPlanStartTime() == null ? aPlanTime : TimeUtil.timeStringToDate(getRealPlanStartTime()).getTime();
        long bPlanTime = TimeUtil.timeStringToDate(another.getPlanStartTime()).getTime();
        long bRealTime = another.getRealPlanStartTime() == null ? bPlanTime : TimeUtil.timeStringToDate(another.getRealPlanStartTime()).getTime();
        // Picks the earlier time. A planned 10:00 with a real 10:05 gives 10:00, and a planned
        // 10:00 with a real 9:55 gives 9:55.
        long aCompareTime = aPlanTime < aRealTime ? aPlanTime : aRealTime;
        long bCompareTime = bPlanTime < bRealTime ? bPlanTime : bRealTime;
        // Long.compare avoids the overflow that subtracting two millisecond values and casting to
        // int could cause.
        return Long.compare(aCompareTime, bCompareTime);
    }
}
