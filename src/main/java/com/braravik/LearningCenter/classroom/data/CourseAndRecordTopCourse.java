/*
 * Serializable holder pairing a year-month string with a lesson count, using plain getters and
 * setters and no parsing or checks of the string.
 */
package com.braravik.LearningCenter.classroom.data;

import java.io.Serializable;

public class CourseAndRecordTopCourse implements Serializable {//implements Serializable  可以实现序列化

    private String lessonYearMonth;
    /**
     * A plain int, so it reads 0 until set.
     */
    private int lessons;

    public String getLessonYearMonth() {
        return lessonYearMonth;
    }

    public void setLessonYearMonth(String lessonYearMonth) {
        this.lessonYearMonth = lessonYearMonth;
    }

    public int getLessons() {
        return lessons;
    }

    public void setLessons(int lessons) {
        this.lessons = lessons;
    }
}
