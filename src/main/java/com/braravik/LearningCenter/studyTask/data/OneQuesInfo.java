/*
 * Describes one homework question in the same shape as HomeWorkQuestionsInfo, but without option
 * texts and with quizId held as an int rather than a String. fromJSONbject builds an instance by
 * re-parsing a JSONObject's text into this class. It is Serializable, so it can travel in a
 * Bundle.
 */
package com.braravik.LearningCenter.studyTask.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class OneQuesInfo implements Serializable {

	// 作业id
	private int homeWorkId;
	private int checkStatus;

	// 所做答案
	private String answer;

	// 知识点
	private String knowledgeName;
	private int homeWorkQuizId;
	// 1:简答题，2选择题
	private int quizType;
	// 题目
	private String question;
	// 题目Id
	private int quizId;
	private int status;
	// 出题图片
	private String stuImage;

	// 批阅状态
	private int markStatus;


	/**
	 * Turns obj into JSON text and parses that into a new instance, with fastjson matching keys to
	 * setters by name. Keys with no matching property, such as ans_A, are dropped. Absent keys
	 * leave 0 or null.
	 */
	public static OneQuesInfo fromJSONbject(JSONObject obj) {
		return JSONObject.parseObject(obj.toJSONString(), OneQuesInfo.class);
	}


	public int getHomeWorkId() {
		return homeWorkId;
	}

	public void setHomeWorkId(int homeWorkId) {
		this.homeWorkId = homeWorkId;
	}


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}


	public int getQuizId() {
		return quizId;
	}

	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}

	public int getMarkStatus() {
		return markStatus;
	}

	public void setMarkStatus(int markStatus) {
		this.markStatus = markStatus;
	}


	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}


	public String getStuImage() {
		return stuImage;
	}

	public void setStuImage(String stuImage) {
		this.stuImage = stuImage;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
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

}
