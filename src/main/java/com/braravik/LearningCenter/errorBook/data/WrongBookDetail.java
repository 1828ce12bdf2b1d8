/*
 * A Serializable bean for one wrong-notebook entry: private fields, each with a plain getter and
 * setter and no other logic. NewWrongBooksShortFragment passes it through a Bundle and fills it
 * from the server reply with fastjson's parseObject, which matches reply keys to these bean
 * properties. Renaming a field or accessor can therefore stop a key from being read. No
 * serialVersionUID is declared, so Java computes one from the class shape.
 */
package com.braravik.LearningCenter.errorBook.data;

import java.io.Serializable;
import java.util.ArrayList;

public class WrongBookDetail implements Serializable {
	private String subjctName;// 科目名称
	private int wrongNotebookId;// 错题ID
	private int quiz_id;// 题目ID
	private int quizType;// 题目类型
	private String quizNo;
	/**
	 * Defaults to 1 when the reply omits it.
	 */
	private int checkStatus = 1;

	public String getQuizNo() {
		return quizNo;
	}

	public void setQuizNo(String quizNo) {
		this.quizNo = quizNo;
	}

	public int getDifficultFactor() {
		return difficultFactor;
	}

	public void setDifficultFactor(int difficultFactor) {
		this.difficultFactor = difficultFactor;
	}

	public String getSubjctName() {
		return subjctName;
	}

	public void setSubjctName(String subjctName) {
		this.subjctName = subjctName;
	}

	public int getWrongNotebookId() {
		return wrongNotebookId;
	}

	public void setWrongNotebookId(int wrongNotebookId) {
		this.wrongNotebookId = wrongNotebookId;
	}

	/**
	 * Inserted as raw HTML into the fragment's WebView page.
	 */
	private String question;// 题目内容
	private String firstKnowledgeName;// 一级知识点
	private String secondLevelknowledgeName;// 二级知识点
	private String knowledgeName;// 知识点
	/**
	 * The fragment draws this many stars for values 1 to 5 and none otherwise.
	 */
	private int difficultFactor;// 难度系数

	private int clipHeight;// 题目高度
	/**
	 * Defaults to 0; the fragment shows the correct tag only for 1, so an omitted status shows the
	 * error tag.
	 */
	private int status = 0;
	private int parentId;
	private int homework_detail_info_id;

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getHomework_detail_info_id() {
		return homework_detail_info_id;
	}

	public void setHomework_detail_info_id(int homework_detail_info_id) {
		this.homework_detail_info_id = homework_detail_info_id;
	}

	private String questionClip;// 题目内容带有高度限制，截断后的数据

	/**
	 * Boxed so that an absent add time stays null; the fragment treats null and 0 alike as no date
	 * and formats other values as epoch milliseconds through new Date(long).
	 */
	private Long addTime;

	public String getSecondLevelknowledgeName() {
		return secondLevelknowledgeName;
	}

	public void setSecondLevelknowledgeName(String secondLevelknowledgeName) {
		this.secondLevelknowledgeName = secondLevelknowledgeName;
	}

	public int getQuiz_id() {
		return quiz_id;
	}

	public void setQuiz_id(int quiz_id) {
		this.quiz_id = quiz_id;
	}

	public String getFirstKnowledgeName() {
		return firstKnowledgeName;
	}

	public void setFirstKnowledgeName(String firstKnowledgeName) {
		this.firstKnowledgeName = firstKnowledgeName;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getQuizType() {
		return quizType;
	}

	public void setQuizType(int quizType) {
		this.quizType = quizType;
	}

	public String getQuestionClip() {
		return questionClip;
	}

	public void setQuestionClip(String questionClip) {
		this.questionClip = questionClip;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void setClipHeight(int clipHeight) {
		this.clipHeight = clipHeight;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private String ansA;
	private String ansB;
	private String ansC;
	private String ansD;

	/**
	 * Declared as ArrayList because the fragment hands it straight to
	 * Intent.putStringArrayListExtra.
	 */
	private ArrayList<String> answerImgs;
	/**
	 * May hold "<br/>" tags, which the fragment strips before showing it.
	 */
	private String answer;

	public Long getAddTime() {
		return addTime;
	}

	public void setAddTime(Long addTime) {
		this.addTime = addTime;
	}

	public ArrayList<String> getAnswerImgs() {
		return answerImgs;
	}

	public void setAnswerImgs(ArrayList<String> answerImgs) {
		this.answerImgs = answerImgs;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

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

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}

	private String answerDetail;
	private String studentAnswer;
	private String correctAnswer;

	public String getAnswerDetail() {
		return answerDetail;
	}

	public void setAnswerDetail(String answerDetail) {
		this.answerDetail = answerDetail;
	}

	public String getStudentAnswer() {
		return studentAnswer;
	}

	public void setStudentAnswer(String studentAnswer) {
		this.studentAnswer = studentAnswer;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}
}
