/*
 * One answer-card cell: the student's answer string and a grading status int, kept through plain
 * accessors. Unlike the homework beans, it is not Serializable.
 */
package com.braravik.LearningCenter.schoolbag.data;

/**
 * 答题卡的一格 (答题卡回复的 contents[]).
 */
public class QuesCardInfo {

    // 学生的答案, "" 表示未作答
    private String studentAnswer;
    // 批改结果: 1 正确, 其余为错误 (已批改时)
    private int status;

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
