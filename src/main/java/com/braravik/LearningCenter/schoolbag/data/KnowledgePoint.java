package com.braravik.LearningCenter.schoolbag.data;

/**
 * 微课的一级知识点; 筛选确定后作为事件发出 (knowledgeId 为 null 表示全部)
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
