/*
 * Displays one lesson's subject, plan name, teacher and time, lets the user rate it on three
 * rating bars plus free text, and sends the result through CommentApi.submitComment. The submit
 * button's text color doubles as its enabled state: initViews sets it silver, onRatingChanged
 * turns it azure only when all three ratings are nonzero, and onClick submits only while it is not
 * silver. When onUIResponse receives data, a dialog is shown whose confirmation closes the screen,
 * and with the ISREVIEW extra set the lesson id is stored in
 * NewClassRecordFragment.commentedLessonPlanId for the launching screen. onLayoutChange scrolls
 * the form to follow the soft keyboard.
 */
package com.braravik.LearningCenter.assistStudy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.assistStudy.api.CommentApi;
import com.braravik.LearningCenter.assistStudy.data.LessonPlan;
import com.braravik.LearningCenter.classroom.NewClassRecordFragment;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

/**
 * 教学评价
 */
public class CommentActivity extends AbstractActivity implements View.OnClickListener, View.OnLayoutChangeListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Read from the LESSON_DATA extra in onCreate; initViews and the submit call both read its
     * fields, so the caller has to supply that extra.
     */
    private LessonPlan lessonPlan;
    private RatingBar prepareRating, communicateRating, teachRating;
    private TextView prepareCommentText, communicateCommentText, teachCommentText, submitButton;
    private EditText otherCommentInput;
    private ScrollView scrollView;
    /**
     * Set once in onCreate and only read by onLayoutChange to tell keyboard-sized height changes
     * from small relayouts.
     */
    private int keyboardThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Threshold is a third of the screen height (getScreenSize()[1]). For example,
        // 1920 gives 640, so onLayoutChange ignores smaller height changes.
        keyboardThreshold = Application.instance().getScreenSize()[1] / 3;
        lessonPlan = (LessonPlan) getIntent().getSerializableExtra("LESSON_DATA");
        // Must run after lessonPlan is assigned, because initViews reads it straight away to fill
        // the header labels.
        initViews();
    }

    private void initViews() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(getResources().getString(R.string.after_lesson_comment));

        submitButton = (TextView) findViewById(R.id.tv_action_commit);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(getResources().getString(R.string.submit));
        // Silver marks the button as inactive; onClick compares against this exact color instead
        // of using setEnabled, so changing the color here or in onRatingChanged changes whether
        // submit works.
        submitButton.setTextColor(getResources().getColor(R.color.silver_c8c7cc));
        submitButton.setOnClickListener(this);

        TextView tvType = (TextView) findViewById(R.id.tv_check_comment_type);
        tvType.setText(lessonPlan.getSubjectName());
        TextView tvName = (TextView) findViewById(R.id.tv_check_comment_class_name);
        tvName.setText(lessonPlan.getCurrPlanName());
        TextView tvTeacherName = (TextView) findViewById(R.id.tv_check_comment_teacher_name);
        String teachName = lessonPlan.getTeacherName();
        // Appends 老师 only when the name does not already contain it, so a name that already ends
        // in 老师 is not doubled.
        if(!teachName.contains("老师")) {
            teachName = String.format("%s老师", teachName);
        }

        tvTeacherName.setText(teachName);
        TextView tvDate = (TextView) findViewById(R.id.tv_check_comment_date);
        // The start time is expected as a date and a time separated by a space: element 0 becomes
        // the date label and element 1 the start of the time range; a string without a space would
        // make startTime[1] throw.
        String[] startTime = lessonPlan.getPlanStartTime().split(" ");
        tvDate.setText(startTime[0]);
        TextView tvTime = (TextView) findViewById(R.id.tv_check_comment_time);
        // Only the time part of the end timestamp is used, giving a range label such as
        // 09:00-10:30 next to the date.
        tvTime.setText(String.format("%s-%s", startTime[1], lessonPlan.getPlanEndTime().split(" ")[1]));

        prepareRating = (RatingBar) findViewById(R.id.rating_comment_prepare);
        prepareRating.setOnRatingBarChangeListener(this);
        prepareCommentText = (TextView) findViewById(R.id.tv_comment_prepare);
        communicateRating = (RatingBar) findViewById(R.id.rating_comment_communicate);
        communicateRating.setOnRatingBarChangeListener(this);
        communicateCommentText = (TextView) findViewById(R.id.tv_comment_communicate);
        teachRating = (RatingBar) findViewById(R.id.rating_comment_teach);
        teachRating.setOnRatingBarChangeListener(this);
        teachCommentText = (TextView) findViewById(R.id.tv_comment_teach);

        otherCommentInput = (EditText) findViewById(R.id.ed_comment_other_comment_content);
        // Tapping the input scrolls the form to the bottom so the text box is brought into view.
        otherCommentInput.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.sv_display);
        scrollView.addOnLayoutChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.ed_comment_other_comment_content:
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            case R.id.tv_action_commit:
                // The request is sent only when the color is not silver, i.e. once all three
                // ratings are nonzero; otherwise the tap does nothing.
                if (submitButton.getCurrentTextColor() != getResources().getColor(R.color.silver_c8c7cc)) {
                    // Each rating is truncated to an int before being sent as a string, so 3.5
                    // stars would go out as 3; the free-text comment may be empty.
                    CommentApi.submitComment(lessonPlan.getLessonPlanId(), String.valueOf((int) prepareRating.getRating()), String.valueOf((int) communicateRating.getRating()), String.valueOf((int) teachRating.getRating()), otherCommentInput.getText().toString(), this, this);
                }
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The array maps star counts to labels by rating minus one: rating 1 uses index 0 and
        // rating 3 uses index 2, so it needs at least as many entries as the bars' highest star
        // count.
        String[] comments = getResources().getStringArray(R.array.comment_strings);
        switch (ratingBar.getId()) {
            case R.id.rating_comment_prepare:
                if(rating == 0) {
                    prepareCommentText.setText("");
                } else {
                    prepareCommentText.setText(comments[(int) rating - 1]);
                }
                break;
            case R.id.rating_comment_communicate:
                if(rating == 0) {
                    communicateCommentText.setText("");
                } else {
                    communicateCommentText.setText(comments[(int) rating - 1]);
                }
                break;
            case R.id.rating_comment_teach:
                if(rating == 0) {
                    teachCommentText.setText("");
                } else {
                    teachCommentText.setText(comments[(int) rating - 1]);
                }
                break;
        }
        // Re-checked after every change, so clearing any single bar back to zero turns the button
        // silver again and blocks submission.
        if (prepareRating.getRating() != 0 && communicateRating.getRating() != 0 && teachRating.getRating() != 0) {
            submitButton.setTextColor(getResources().getColor(R.color.azure));
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.silver_c8c7cc));
        }
    }

    @Override
    public void onUIResponse(JSONObject data) {
        super.onUIResponse(data);
        // The screen closes when the dialog is confirmed, so the dialog stays up until then.
        DataManagerFactory.alertManager().showAlertDialog(this, "提交成功", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only set when launched with ISREVIEW true; the static field is how the launching screen
        // learns of the submission when it resumes.
        if (getIntent().getBooleanExtra("ISREVIEW", false)) {
            NewClassRecordFragment.commentedLessonPlanId = lessonPlan.getLessonPlanId();
        }
    }

    // 软键盘弹出时滚动到底部，收起时滚动到顶部
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be nonzero so the first layout, where oldBottom is 0, is ignored; a
        // shrink larger than the threshold, e.g. 1000 to 300 with a threshold of 640, is treated
        // as the keyboard opening.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }
}
