/*
 * Holds one micro-lesson video list entry under a knowledge point: an int id, a title, a
 * threeknowledgeName string and a url string. Fields are plain accessors with no checks, and
 * Serializable lets an entry travel in an Intent or Bundle.
 */
package com.braravik.LearningCenter.schoolbag.data;

import java.io.Serializable;

/**
 * 某二级知识点下的一个微课视频 (列表项)
 */
public class NewSmallVideo implements Serializable {

    private int id;
    private String title;
    private String threeknowledgeName;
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

    public String getThreeknowledgeName() {
        return threeknowledgeName;
    }

    public void setThreeknowledgeName(String threeknowledgeName) {
        this.threeknowledgeName = threeknowledgeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
