/*
 * Holds one practice quiz as plain data: the question, four option texts, the answer and its
 * explanation, the student's submitted answer, and two lists of nested records. The first nested
 * list holds chat messages and the second holds page image addresses. Every member is a bare field
 * with a getter and setter, and nothing is checked or derived. Fields that are never set stay null
 * or 0. ReviewNotesChatAdapter renders the chat records and reads only their content, user id and
 * height.
 */
package com.braravik.LearningCenter.studyRecord.data;

import java.io.Serializable;
import java.util.List;

/**
 * @desc :课后练习实体
 */
public class LessonQuizDetail implements Serializable{

    /**
     * The int fields default to 0 when unset, so a stored 0 looks the same as a value that was
     * never filled in.
     */
    private int difficultFactor;
    private String chatRecords;
    private String imageUrl;
    /**
     * Each element is an inner-class instance. ReviewNotesChatAdapter shows this list one row per
     * element and picks the student or teacher layout by comparing each element's userId with the
     * signed-in account.
     */
    private List<AppChatRecordsEntity> appChatRecords;
    /**
     * The quiz id is a String here and in StudyBlankPagesEntity but an int in
     * AppChatRecordsEntity, so matching a chat record to its quiz needs a conversion on one side.
     */
    private String quizId;
    private String answer;
    private String answerDetail;
    private String quizSource;
    private String knowledgeName;
    /**
     * The options are four separate fields rather than a list. A quiz with fewer options leaves
     * the unused ones null unless a setter is called.
     */
    private String ansA;
    private int quizType;
    private String question;
    /**
     * The elements are StudyBlankPagesEntity inner-class instances, and the list is returned as
     * the same reference that was stored.
     */
    private List<StudyBlankPagesEntity> studyBlankPages;
    private String ansC;
    private String ansB;
    private String ansD;
    private int applyOccasion;//适用场合
    private int knowledgeId;//知识点id
    private String stuAnswer;//学生提交的答案

    public String getStuAnswer() {
        return stuAnswer;
    }

    public void setStuAnswer(String stuAnswer) {
        this.stuAnswer = stuAnswer;
    }

    public void setDifficultFactor(int difficultFactor) {
        this.difficultFactor = difficultFactor;
    }

    public void setChatRecords(String chatRecords) {
        this.chatRecords = chatRecords;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAppChatRecords(List<AppChatRecordsEntity> appChatRecords) {
        this.appChatRecords = appChatRecords;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setApplyOccasion(int applyOccasion) {
        this.applyOccasion = applyOccasion;
    }

    public void setAnswerDetail(String answerDetail) {
        this.answerDetail = answerDetail;
    }

    public void setQuizSource(String quizSource) {
        this.quizSource = quizSource;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setAnsA(String ansA) {
        this.ansA = ansA;
    }

    public void setQuizType(int quizType) {
        this.quizType = quizType;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setStudyBlankPages(List<StudyBlankPagesEntity> studyBlankPages) {
        this.studyBlankPages = studyBlankPages;
    }

    public void setAnsC(String ansC) {
        this.ansC = ansC;
    }

    public void setAnsB(String ansB) {
        this.ansB = ansB;
    }

    public void setAnsD(String ansD) {
        this.ansD = ansD;
    }

    public int getDifficultFactor() {
        return difficultFactor;
    }

    public String getChatRecords() {
        return chatRecords;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<AppChatRecordsEntity> getAppChatRecords() {
        return appChatRecords;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuizId() {
        return quizId;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public int getApplyOccasion() {
        return applyOccasion;
    }

    public String getAnswerDetail() {
        return answerDetail;
    }

    public String getQuizSource() {
        return quizSource;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getAnsA() {
        return ansA;
    }

    public int getQuizType() {
        return quizType;
    }

    public String getQuestion() {
        return question;
    }

    public List<StudyBlankPagesEntity> getStudyBlankPages() {
        return studyBlankPages;
    }

    public String getAnsC() {
        return ansC;
    }

    public String getAnsB() {
        return ansB;
    }

    public String getAnsD() {
        return ansD;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing LessonQuizDetail instance
     * (outer.new AppChatRecordsEntity()). Because it keeps a reference to that outer object,
     * serializing a record also serializes the enclosing quiz.
     */
    public class AppChatRecordsEntity  implements Serializable{

        private String content;
        private int chatType;
        /**
         * ReviewNotesChatAdapter compares this with the account's userId parsed as an integer.
         * Equal means the message is drawn as the student's own, right-aligned, and anything else
         * is drawn as the teacher's, left-aligned.
         */
        private int userId;
        private int lessonPlanId;
        private String createTime;
        private int id;
        /**
         * Unlike the String quizId on the outer class, this id is an int.
         */
        private int quizId;
        private int studyDetailId;
        private String tableName;
        private int width;
        /**
         * ReviewNotesChatAdapter uses this as the pixel height of the WebView that shows the
         * message. A record whose height was never set gets a view of height 0.
         */
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setLessonPlanId(int lessonPlanId) {
            this.lessonPlanId = lessonPlanId;
        }

        public void setStudyDetailId(int studyDetailId) {
            this.studyDetailId = studyDetailId;
        }

        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getChatType() {
            return chatType;
        }

        public String getTableName() {
            return tableName;
        }

        public int getUserId() {
            return userId;
        }

        public int getLessonPlanId() {
            return lessonPlanId;
        }

        public int getStudyDetailId() {
            return studyDetailId;
        }

        public int getQuizId() {
            return quizId;
        }
    }

    /**
     * Also a non-static inner class that needs an enclosing LessonQuizDetail to be created. All of
     * its ids are Strings, including studyDetailId, which is an int in AppChatRecordsEntity.
     */
    public class StudyBlankPagesEntity implements Serializable{

        private String id;
        private String tableName;
        private String studyDetailId;
        private String blankPageUrl;
        private String blankPageBgUrl;
        private String quizId;

        public void setId(String id) {
            this.id = id;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public void setStudyDetailId(String studyDetailId) {
            this.studyDetailId = studyDetailId;
        }

        public void setBlankPageUrl(String blankPageUrl) {
            this.blankPageUrl = blankPageUrl;
        }

        public void setBlankPageBgUrl(String blankPageBgUrl) {
            this.blankPageBgUrl = blankPageBgUrl;
        }

        public void setQuizId(String quizId) {
            this.quizId = quizId;
        }

        public String getId() {
            return id;
        }

        public String getTableName() {
            return tableName;
        }

        public String getStudyDetailId() {
            return studyDetailId;
        }

        public String getBlankPageUrl() {
            return blankPageUrl;
        }

        public String getBlankPageBgUrl() {
            return blankPageBgUrl;
        }

        public String getQuizId() {
            return quizId;
        }
    }
}
