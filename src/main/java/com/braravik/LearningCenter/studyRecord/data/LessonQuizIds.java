/*
 * Carries the lists of knowledge points and quizzes for a lesson, with a user id, a type code and
 * a record address. All members are plain accessors with no checks. Both nested types are
 * non-static inner classes, so each needs an enclosing LessonQuizIds instance to be created.
 */
package com.braravik.LearningCenter.studyRecord.data;

import java.io.Serializable;
import java.util.List;

public class LessonQuizIds implements Serializable {

    /**
     * The list is stored and returned as the same reference, so changes made by a caller are
     * visible here.
     */
    private List<KnowledgeInfoEntity> knowledgeInfo;
    private List<QuizInfoEntity> quizInfo;
    private int userId;
    /**
     * An int that defaults to 0 when unset, and nothing in this class limits its range.
     */
    private int type;
    private String recordUrl;

    public void setKnowledgeInfo(List<KnowledgeInfoEntity> knowledgeInfo) {
        this.knowledgeInfo = knowledgeInfo;
    }

    public void setQuizInfo(List<QuizInfoEntity> quizInfo) {
        this.quizInfo = quizInfo;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<KnowledgeInfoEntity> getKnowledgeInfo() {
        return knowledgeInfo;
    }

    public List<QuizInfoEntity> getQuizInfo() {
        return quizInfo;
    }

    public int getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    /**
     * Its accessors keep the underscored names knowledge_id and knowledge_name rather than the
     * camel case used by the other classes.
     */
    public class KnowledgeInfoEntity implements Serializable{

        private int knowledge_id;
        private String knowledge_name;

        public void setKnowledge_id(int knowledge_id) {
            this.knowledge_id = knowledge_id;
        }

        public void setKnowledge_name(String knowledge_name) {
            this.knowledge_name = knowledge_name;
        }

        public int getKnowledge_id() {
            return knowledge_id;
        }

        public String getKnowledge_name() {
            return knowledge_name;
        }
    }

    public class QuizInfoEntity implements Serializable{

        /**
         * The quiz id is an int here, while StudyRecordManager.findClassUrlAndChatRecordApp takes
         * quizId and type as Strings, so these need String.valueOf before they are passed on.
         */
        private int quizId;
        private int knowledgeId;
        private int type;

        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }

        public void setKnowledgeId(int knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getQuizId() {
            return quizId;
        }

        public int getKnowledgeId() {
            return knowledgeId;
        }

        public int getType() {
            return type;
        }
    }
}
