/*
 * Holds one micro-lesson search result: an int id, a title, a knowledgeName and a url, through
 * plain accessors. It mirrors NewSmallVideo except that the name field is knowledgeName, not
 * threeknowledgeName.
 */
package com.braravik.LearningCenter.schoolbag.data;

import java.io.Serializable;

/**
 * 微课搜索结果的一项
 */
public class SearchSmallVideoInfo implements Serializable {

    private int id;
    private String title;
    private String knowledgeName;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
