/*
 * Holds one lesson's record as a Serializable bean: start and end times, teacher, replay and cover
 * URLs, name, subject, status and feedback. The lesson list screen fills it from JSON with
 * fastjson and passes it in an Intent extra. Its natural order sorts lessons by start time.
 */
package com.braravik.LearningCenter.assistStudy.data;

import com.braravik.LearningCenter.Utils.TimeUtil;

import java.io.Serializable;

/**
 * Being Serializable lets the whole object travel as an Intent extra under "LESSON_DATA". Being
 * Comparable gives it an order by start time. Two lessons whose earlier start instants are equal
 * compare as 0, so a stable sort such as Collections.sort keeps their incoming order.
 */
public class LessonPlan implements Serializable,Comparable<LessonPlan>{
    private String planStartTime;// 课次开始时间
    private String realPlanStartTime;// 课次实际开始时间
    private String teacherName;
    private String recordUrl;// 课次回看地址
    private String lessonPlanId;// 课次id
    private String imageUrl; // 课次封面图片url
    private String currPlanName;// 课次名称
    private int isOrNotComment;// 是否批改点评
    private String planEndTime;
    private String versionName;
    private String subjectName;
    private int status;// 课次上课状态
    private String teacherFeedback;//老师反馈
    private String teacherEnterTime;//老师进教室时间
    private boolean lessonAvailable;
    /**
     * fastjson's parseObject fills the fields through these setters, matching JSON keys to
     * property names. Renaming a getter or setter pair changes which JSON key populates the field.
     */
    public String getTeacherFeedback() {
        return teacherFeedback;
    }

    public void setTeacherFeedback(String teacherFeedback) {
        this.teacherFeedback = teacherFeedback;
    }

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

    public int getIsOrNotComment() {
        return isOrNotComment;
    }

    public void setIsOrNotComment(int isOrNotComment) {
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

    public String getTeacherEnterTime() {
        return teacherEnterTime;
    }

    public void setTeacherEnterTime(String teacherEnterTime) {
        this.teacherEnterTime = teacherEnterTime;
    }

    public boolean isLessonAvailable() {
        return lessonAvailable;
    }

    public void setLessonAvailable(boolean lessonAvailable) {
        this.lessonAvailable = lessonAvailable;
    }

    /**
     * Lists every field, including both start times used for ordering, so a logged object shows
     * why it sorted where it did.
     */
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
                ", isOrNotComment=" + isOrNotComment +
                ", planEndTime='" + planEndTime + '\'' +
                ", versionName='" + versionName + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", status=" + status +
                ", teacherFeedback='" + teacherFeedback + '\'' +
                ", teacherEnterTime='" + teacherEnterTime + '\'' +
                ", lessonAvailable=" + lessonAvailable +
                '}';
    }

    //让集合根据上课时间排序
    @Override
    public int compareTo(LessonPlan another) {
        // Both start strings of both lessons must parse with TimeUtil.timeStringToDate, since getTime()
        // is called on every result. The dates are parsed again on every comparison, so sorting n
        // lessons parses about 4·n·log n strings.
        long planStart = TimeUtil.timeStringToDate(getPlanStartTime()).getTime();
        // The sort key for each lesson is the earlier of the planned and the real start, so a
        // lesson that began early sorts by the time it actually began.
        long realPlanStart = TimeUtil.timeStringToDate(getRealPlanStartTime()).getTime();
        long anotherPlanStart = TimeUtil.timeStringToDate(another.getPlanStartTime()).getTime();
        long anotherRealPlanStart = TimeUtil.timeStringToDate(another.getRealPlanStartTime()).getTime();
        // Long.compare is used rather than subtracting the two longs, so a large gap between
        // millisecond values cannot overflow into the wrong sign. Example: lesson A planned 10:00
        // and started 09:55 has key 09:55. Lesson B planned 09:58 and started 10:05 has key 09:58.
        // A therefore sorts before B even though its planned time is later.
        return Long.compare((planStart<realPlanStart?planStart:realPlanStart),
                (anotherPlanStart<anotherRealPlanStart?anotherPlanStart:anotherRealPlanStart));
    }
}
