/*
 * Holds one homework entry from a homework list response: an int id, a name, a subject name, a
 * three-value status code and a start/end time pair. It has no logic; each field is read and
 * written through a plain getter/setter pair, and being Serializable lets a whole entry be put
 * into an Intent or Bundle.
 */
package com.braravik.LearningCenter.schoolbag.data;

import java.io.Serializable;

/**
 * 作业列表的一项 (findHomeWorkByConditions 的 content[]).
 */
public class NewHomeWork implements Serializable {

    // 作业ID
    private int homeWorkId;
    // 作业名称
    private String name;
    // 学科名称
    private String subjectName;
    // 0：未完成，1：已提交待批改，2：已批改
    private int status;
    // 开始时间 (毫秒)
    private long startTime;
    // 结束时间 (毫秒)
    private long endTime;

    /**
     * The int id here is the same kind of value the AnswerCardRequest methods send as homeWorkId.
     */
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

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Nothing here checks that endTime is at or after startTime.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
