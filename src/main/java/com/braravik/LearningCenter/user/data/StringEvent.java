/*
 * Serializable wrapper carrying one message string, set only in the constructor and read back by
 * getMsg.
 */
package com.braravik.LearningCenter.user.data;

import java.io.Serializable;

public class StringEvent implements Serializable {
    private String mMsg;

    public StringEvent(String mMsg) {
        this.mMsg = mMsg;
    }

    public String getMsg() {
        return mMsg;
    }
}
