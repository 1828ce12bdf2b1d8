package com.braravik.LearningCenter.studyTask.fragments;

public interface HomeWorkQuestionsFragment {
    void reloadHomeWork();//reset & refresh data
}
