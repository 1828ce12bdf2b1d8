/*
 * Merges a homework note and a small video into one list item, and contentType chooses which group
 * of fields is meaningful. For 1 the homework fields name, learnTaskName and homeWorkId apply, and
 * for 2 the video fields id, title, teacher_name, video_image, description and url apply. status,
 * startTime and endTime apply to both kinds. Field names match HomeWorkNoteSelectorLesson and
 * SmallVideoSelectorLesson, so an item can be copied into either one by name.
 */
package com.braravik.LearningCenter.studyTask.data;

import java.io.Serializable;

/**
 * 学习任务列表的一项 (findStuLearningTaskList 的 content[])。contentType 1：作业笔记，2：小视频。
 */
public class StudyTask implements Serializable {

    // 小视频 homeworkDetail 的 id
    private int id;
    // 1：作业笔记，2：小视频
    private int contentType;
    // 0：未完成，1：已完成
    private int status;
    // 科目名称
    private String name;
    // 作业标题
    private String learnTaskName;
    // 作业ID
    private int homeWorkId;
    // 小视频标题
    private String title;
    // 老师
    private String teacher_name;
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

    /**
     * id belongs to the small video group and homeWorkId to the homework group; reading the id of
     * the wrong kind without checking contentType gives 0 when that field was never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Nothing here checks contentType, so a value other than 1 or 2 is stored as is and callers
     * decide how to treat it.
     */
    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLearnTaskName() {
        return learnTaskName;
    }

    public void setLearnTaskName(String learnTaskName) {
        this.learnTaskName = learnTaskName;
    }

    public int getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(int homeWorkId) {
        this.homeWorkId = homeWorkId;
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
