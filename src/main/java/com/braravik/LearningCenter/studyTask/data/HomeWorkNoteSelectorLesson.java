/*
 * Carries one homework notebook row as plain bean properties that are read and written only
 * through the getters and setters below. Its fields are a subset of StudyTask's homework fields
 * with the same names. Being Serializable lets an instance travel in an Intent or Bundle.
 */
package com.braravik.LearningCenter.studyTask.data;

import java.io.Serializable;

/**
 * 作业簿列表的一项 (findHomeWorkByConditions 的 content[])。
 */
public class HomeWorkNoteSelectorLesson implements Serializable {

    // 作业ID
    private int homeWorkId;
    // 科目名称
    private String name;
    // 作业标题
    private String learnTaskName;
    // 0：未完成，1：已完成
    private int status;
    // 开始时间 (毫秒)
    private long startTime;
    // 结束时间 (毫秒)
    private long endTime;

    public int getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(int homeWorkId) {
        this.homeWorkId = homeWorkId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Both times are primitive longs, so a value that was never set reads as 0 rather than null;
     * the same holds for homeWorkId and status.
     */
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
