/*
 * A plain holder for one chat message: its text, the sender's id and a display height kept
 * locally.
 */
package com.braravik.LearningCenter.assistStudy.data;

/**
 * 课堂聊天消息 (socket.io 的 content / userId), height 为本地测量出的显示高度 (px)
 */
public class Message {
    private String content;
    private int userId;
    /**
     * Neither constructor sets it, so it stays 0 until setHeight is called.
     */
    private int height;

    public Message() {
    }

    public Message(String content, int userId) {
        this.content = content;
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
