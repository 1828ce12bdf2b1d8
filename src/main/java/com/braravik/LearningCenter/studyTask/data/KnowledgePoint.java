/*
 * Pairs a knowledge point id with its display name for the small video filters; the id is a boxed
 * Integer, so unlike the int ids of the list items it can be null.
 */
package com.braravik.LearningCenter.studyTask.data;

/**
 * 小视频筛选的知识点 (load{First,Second,Third}KnowledgeFromSmallClass 的 data[])。
 */
public class KnowledgePoint {

    private Integer knowledgeId;
    private String knowledgeName;

    public Integer getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(Integer knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }
}
