/*
 * Holds one homework question with its four option texts, the student's answer and several status
 * codes. It can be filled from a fastjson JSONObject or copied field by field from a raw Map. It
 * is Serializable so the fragments can pass it through a Bundle with putSerializable. quizType
 * picks the view: 2 is drawn by the choice fragment and 1 by the short-answer fragment.
 */
package com.braravik.LearningCenter.studyTask.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class HomeWorkQuestionsInfo implements Serializable {
	// 作业id
	private int homeWorkId;
	private int checkStatus;

	/**
	 * Option texts A to D; the choice fragment inserts them unescaped into its list items, so any
	 * markup in them is rendered as HTML.
	 */
	private String ans_A;
	private String ans_B;
	private String ans_C;
	private String ans_D;
	// 所做答案
	private String answer;

	// 知识点
	private String knowledgeName;
	/**
	 * The choice fragment sends this value twice, as both homeWorkQuizId and toHomeWorkQuizId,
	 * when it saves an answer.
	 */
	private int homeWorkQuizId;
	// 1:简答题，2选择题
	private int quizType;
	// 题目
	private String question;
	// 题目Id
	private String quizId;
	/**
	 * Filled from the "status" key; the fragments take their own status as a separate argument and
	 * do not read this field.
	 */
	private int status;
	// 出题图片
	private String stuImage;

	// 批阅状态
	private int markStatus;

	/**
	 * Writes obj back to JSON text and parses that text into a new instance, so fastjson matches
	 * each key to a setter by name; absent keys leave 0 or null.
	 */
	public static HomeWorkQuestionsInfo fromJSONbject(JSONObject obj) {
		return JSONObject.parseObject(obj.toJSONString(), HomeWorkQuestionsInfo.class);
	}

	/**
	 * Overwrites fields of an existing h by casting map values. Each int key must be present and
	 * hold an Integer: a missing key makes the unboxing cast throw NullPointerException, and a
	 * Long or String value throws ClassCastException. quizId goes through toString, so a number 42
	 * becomes "42", but a missing quizId also throws.
	 */
	public static void writeData(HomeWorkQuestionsInfo h, Map data) {
		// 作业id
		h.homeWorkId = (int) data.get("homeWorkId");
		h.checkStatus = (int) data.get("checkStatus");

		h.status = (int) data.get("status");
		h.stuImage = (String) data.get("stuImage");
		h.answer = (String) data.get("answer");
		// 知识点
		h.knowledgeName = (String) data.get("knowledgeName");
		h.homeWorkQuizId = (int) data.get("homeWorkQuizId");
		// 1:简答题，2选择题
		h.quizType = (int) data.get("quizType");
		// 题目
		h.question = (String) data.get("question");
		// 题目Id
		h.quizId = data.get("quizId").toString();

		h.markStatus = (int) data.get("markStatus");

		h.ans_A = (String) data.get("ans_A");
		h.ans_B = (String) data.get("ans_B");
		h.ans_C = (String) data.get("ans_C");
		h.ans_D = (String) data.get("ans_D");
	}


	public int getHomeWorkId() {
		return homeWorkId;
	}

	public void setHomeWorkId(int homeWorkId) {
		this.homeWorkId = homeWorkId;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStuImage() {
		return stuImage;
	}

	public void setStuImage(String stuImage) {
		this.stuImage = stuImage;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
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

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getAns_A() {
		return ans_A;
	}

	public void setAns_A(String ans_A) {
		this.ans_A = ans_A;
	}

	public String getAns_B() {
		return ans_B;
	}

	public void setAns_B(String ans_B) {
		this.ans_B = ans_B;
	}

	public String getAns_C() {
		return ans_C;
	}

	public void setAns_C(String ans_C) {
		this.ans_C = ans_C;
	}

	public String getAns_D() {
		return ans_D;
	}

	public void setAns_D(String ans_D) {
		this.ans_D = ans_D;
	}

	public int getMarkStatus() {
		return markStatus;
	}

	public void setMarkStatus(int markStatus) {
		this.markStatus = markStatus;
	}
}
