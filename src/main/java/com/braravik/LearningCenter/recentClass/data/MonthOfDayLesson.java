/*
 * Bucket for one day's lessons, stored by RecentClassManager at that day's index.
 */
package com.braravik.LearningCenter.recentClass.data;

import java.util.List;

/**
 * 每一天的课程
 */

public class MonthOfDayLesson {
    /**
     * Overwritten with the full planStartTime of each lesson added, so it ends up holding the time
     * of the last lesson added.
     */
    private String date;
    private List<LessonPlan> lessonPlansList;

    public MonthOfDayLesson(List<LessonPlan> lessonPlansList) {
        this.lessonPlansList = lessonPlansList;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<LessonPlan> getLessonPlansList() {
        return lessonPlansList;
    }

    public void setLessonPlansList(List<LessonPlan> lessonPlansList) {
        this.lessonPlansList = lessonPlansList;
    }

}
