package com.braravik.LearningCenter.schoolbag.data;

/**
 * 作业筛选的学科 (loadSubjectFromHomework 的一项); 也作为 "作业学科已更改" 的 EventBus 事件.
 * subject_id 为 null 表示全部学科.
 */
public class NewHWSubjectSource {

    private Integer subject_id;
    private String subject_name;

    public Integer getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(Integer subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }
}
