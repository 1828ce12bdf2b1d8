/*
 * Shows the details and teacher feedback for one lesson passed in the LESSON_DATA extra, and
 * offers a button that opens CommentActivity with ISREVIEW set so the lesson can be rated. The
 * comment button is disabled at startup when the lesson's comment flag is 1, and again in onResume
 * once NewClassRecordFragment.commentedLessonPlanId holds a value, which CommentActivity stores
 * when its submission gets a response.
 */
package com.braravik.LearningCenter.assistStudy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.assistStudy.data.LessonPlan;
import com.braravik.LearningCenter.classroom.NewClassRecordFragment;
import com.braravik.LearningCenter.main.AbstractActivity;

/**
 * 课后反馈详情
 */
public class CommentDetailActivity extends AbstractActivity implements View.OnClickListener {
    private LessonPlan lessonPlan;
    /**
     * Kept as a field so onResume can disable it after returning from CommentActivity.
     */
    private Button commentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessonPlan = (LessonPlan) getIntent().getSerializableExtra("LESSON_DATA");
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    private void initViews() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(getResources().getString(R.string.feeds_back));

        TextView tvType = (TextView) findViewById(R.id.tv_check_comment_type);
        tvType.setText(lessonPlan.getSubjectName());
        TextView tvName = (TextView) findViewById(R.id.tv_check_comment_class_name);
        tvName.setText(lessonPlan.getCurrPlanName());
        TextView tvTeacherName = (TextView) findViewById(R.id.tv_check_comment_teacher_name);
        String teachName = lessonPlan.getTeacherName();
        // Same rule as the rating screen: 老师 is appended only when the name does not already
        // contain it.
        if(!teachName.contains("老师")) {
            teachName = String.format("%s老师", teachName);
        }
        tvTeacherName.setText(teachName);
        TextView tvDate = (TextView) findViewById(R.id.tv_check_comment_date);
        // Same date/time split as the rating screen: part 0 is the date, part 1 the start time,
        // and only the time part of the end is shown.
        String[] startTime = lessonPlan.getPlanStartTime().split(" ");
        tvDate.setText(startTime[0]);
        TextView tvTime = (TextView) findViewById(R.id.tv_check_comment_time);
        tvTime.setText(String.format("%s-%s", startTime[1], lessonPlan.getPlanEndTime().split(" ")[1]));
        TextView tvContent = (TextView) findViewById(R.id.tv_check_comment_content);
        String comment = lessonPlan.getTeacherFeedback();
        // With null or empty feedback the layout's default text, color and gravity stay in place;
        // otherwise the feedback is shown left-aligned in the darker color.
        if (!TextUtils.isEmpty(comment)) {
            tvContent.setText(comment);
            tvContent.setTextColor(getResources().getColor(R.color.greyish_brown));
            tvContent.setGravity(Gravity.LEFT);
        }
        Button btnReview = (Button) findViewById(R.id.btn_review);
        btnReview.setOnClickListener(this);
        commentButton = (Button) findViewById(R.id.btn_comment);
        // A value of 1 means the lesson has already been rated: the button shows the commented
        // text, loses its background and is disabled, and no click listener is attached.
        if (lessonPlan.getIsOrNotComment() == 1) {
            commentButton.setText(getResources().getString(R.string.class_record_comment_text));
            commentButton.setTextColor(getResources().getColor(R.color.black_797979));
            commentButton.setBackgroundDrawable(null);
            commentButton.setEnabled(false);
        } else {
            commentButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.btn_comment:
                Intent intent = new Intent(CommentDetailActivity.this, CommentActivity.class);
                intent.putExtra("LESSON_DATA", lessonPlan);
                // ISREVIEW makes CommentActivity set NewClassRecordFragment.commentedLessonPlanId on
                // success, which onResume here checks.
                intent.putExtra("ISREVIEW", true);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any non-null value disables the button, without comparing it to this lesson's id; this
        // check also runs on first start, not only on return from CommentActivity.
        if (NewClassRecordFragment.commentedLessonPlanId != null) {
            commentButton.setText(getResources().getString(R.string.class_record_comment_text));
            commentButton.setTextColor(getResources().getColor(R.color.black_797979));
            commentButton.setBackgroundDrawable(null);
            commentButton.setEnabled(false);
        }
    }
}
