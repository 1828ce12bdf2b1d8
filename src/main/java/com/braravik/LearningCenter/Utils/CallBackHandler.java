package com.braravik.LearningCenter.Utils;

/**
 * 回调接口
 * Handler Callback
 */
public interface CallBackHandler {

    /**
     * Takes no arguments and returns nothing, so implementers receive only the signal.
     */
    public void onCallBack();
}
