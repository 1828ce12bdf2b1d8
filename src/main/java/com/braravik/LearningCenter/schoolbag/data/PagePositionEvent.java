/*
 * Immutable EventBus event carrying one page index, set in the constructor and only read
 * afterwards.
 */
package com.braravik.LearningCenter.schoolbag.data;

/**
 * EventBus 事件: 答题卡选中的题目位置, 作业详情翻到该页.
 */
public class PagePositionEvent {

    private int position;

    public PagePositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
