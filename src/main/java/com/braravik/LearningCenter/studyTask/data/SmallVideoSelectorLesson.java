/*
 * Carries one small video row as plain bean properties, and being Serializable it can travel in an
 * Intent or Bundle. Its fields are the small video subset of StudyTask and use the same names, so
 * values can be moved between the two field by field.
 */
package com.braravik.LearningCenter.studyTask.data;

import java.io.Serializable;

/**
 * 微课堂列表的一项 (findSmallVideoByConditions 的 content[])。
 */
public class SmallVideoSelectorLesson implements Serializable {

    // 小视频 homeworkDetail 的 id
    private int id;
    // 小视频标题
    private String title;
    // 老师
    private String teacher_name;
    // 0：未学习，1：已学习
    private int status;
    // 小视频封面
    private String video_image;
    // 小视频描述
    private String description;
    // 小视频地址 (vid 在第一个 "=" 之后)
    private String url;
    // 开始时间 (毫秒)
    private long startTime;
    // 结束时间 (毫秒)
    private long endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    /**
     * status is an int, so any number other than 0 or 1 is stored unchecked.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVideo_image() {
        return video_image;
    }

    public void setVideo_image(String video_image) {
        this.video_image = video_image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * For a url of the form play?vid=v1 the vid is v1; because the split is at the first "=" only,
     * any later "=" stays inside the vid.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
