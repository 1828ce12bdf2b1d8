/*
 * Serializable pair of a knowledge point id and its name; the id is the kind of value
 * AnswerCardRequest.getSmallVideos sends as knowledgeId.
 */
package com.braravik.LearningCenter.schoolbag.data;

import java.io.Serializable;

/**
 * 微课的二级知识点
 */
public class SecondKnowLedge implements Serializable {

    private int knowledgeId;
    private String knowledgeName;

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }
}
