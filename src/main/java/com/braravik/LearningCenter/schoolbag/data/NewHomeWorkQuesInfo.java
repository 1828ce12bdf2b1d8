/*
 * Carries one homework question together with the student's response, as returned either in a
 * question list or in a single-question reply. The question, the four option texts and both
 * answers are strings; quizType selects short-answer or choice handling, and status records the
 * grading result. Image answers can arrive in two forms: answerImgs holds a list of image
 * addresses, while stuImage keeps a single string. Every member is a plain accessor with no
 * validation, and the class is Serializable so a question can travel in an Intent or Bundle.
 */
package com.braravik.LearningCenter.schoolbag.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业的一道题 (题目列表/单题回复).
 */
public class NewHomeWorkQuesInfo implements Serializable {

    // 作业ID
    private int homeWorkId;
    // 作业题目ID
    private int homeWorkQuizId;
    // 1：简答，2：选择
    private int quizType;
    // 题干 (HTML)
    private String question;
    // 选项A
    private String ansA;
    // 选项B
    private String ansB;
    // 选项C
    private String ansC;
    // 选项D
    private String ansD;
    // 学生的答案 (选择题为字母)
    private String answer;
    // 正确答案
    private String correctAnswer;
    // 学生答案的图片地址
    private ArrayList<String> answerImgs;
    // 批改结果: 1 正确, 其余为错误
    private int status;
    // 学生答案的图片 (旧字段)
    private String stuImage;

    public int getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(int homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public int getHomeWorkQuizId() {
        return homeWorkQuizId;
    }

    public void setHomeWorkQuizId(int homeWorkQuizId) {
        this.homeWorkQuizId = homeWorkQuizId;
    }

    public int getQuizType() {
        return quizType;
    }

    public void setQuizType(int quizType) {
        this.quizType = quizType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Options are four fixed fields, so a choice question stored here can carry at most four
     * options, A to D.
     */
    public String getAnsA() {
        return ansA;
    }

    public void setAnsA(String ansA) {
        this.ansA = ansA;
    }

    public String getAnsB() {
        return ansB;
    }

    public void setAnsB(String ansB) {
        this.ansB = ansB;
    }

    public String getAnsC() {
        return ansC;
    }

    public void setAnsC(String ansC) {
        this.ansC = ansC;
    }

    public String getAnsD() {
        return ansD;
    }

    public void setAnsD(String ansD) {
        this.ansD = ansD;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this object; the list is null until setAnswerImgs is called.
     */
    public ArrayList<String> getAnswerImgs() {
        return answerImgs;
    }

    public void setAnswerImgs(ArrayList<String> answerImgs) {
        this.answerImgs = answerImgs;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * stuImage is independent of answerImgs; setting one does not fill or clear the other.
     */
    public String getStuImage() {
        return stuImage;
    }

    public void setStuImage(String stuImage) {
        this.stuImage = stuImage;
    }
}
