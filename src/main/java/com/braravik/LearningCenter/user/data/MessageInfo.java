/*
 * Holds one message from MessageApi.getMessages, and MessageAdapter shows the red dot when isRead
 * is 0. appMsgCenterId is an int while markAsRead and deleteMessages take strings, so callers
 * convert it and join several ids with "," for deletion. referenceId stays a string and is
 * meaningful only for the infoType it belongs to.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

/**
 * 消息中心的一条消息; infoType 5 为作业 (referenceId 为作业 id), 3 或 1 为课堂
 */
public class MessageInfo implements Serializable {

    private int appMsgCenterId;
    private int isRead;
    private String content;
    private String createTime;
    private int infoType;
    private String referenceId;

    public int getAppMsgCenterId() {
        return appMsgCenterId;
    }

    public void setAppMsgCenterId(int appMsgCenterId) {
        this.appMsgCenterId = appMsgCenterId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
