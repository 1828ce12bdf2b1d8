/*
 * Shows a teacher's comment for one lesson, with the lesson's screenshot, name, teacher and time
 * taken from a LessonPlan passed in the starting intent. onCreate sets the layout and initView
 * fills every view. Only the comment is fetched over the network, by lesson plan id, and it is
 * written into its TextView when the response reaches the UI. The back controls either finish or
 * open MainActivity, and the two buttons open MainActivity or ReviewNotesActivity.
 */
package com.braravik.LearningCenter.studyRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.MainActivity;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.studyRecord.data.StudyRecordManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentsActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Kept as a field because the network callback writes to it after initView has returned.
     */
    private TextView tvTeacherComment;

    private LessonPlan lessonPlan;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // it.
        setContentView(R.layout.activity_check_comment);
        initView();
    }
    
    /**
     * @ UI初始化
     */
    private void initView() {

        ImageLoader imageLoader = ImageLoader.getInstance();
        // 上方title bar 控件设置
        View ibtActionBack = findViewById(R.id.ib_action_back);
        ibtActionBack.setOnClickListener(this);

        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);

        TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvActionBarTitle.setText(R.string.check_comments_text);

        Intent fromRecentClassIntent = getIntent();
        //LessonPlan object
        lessonPlan = (LessonPlan) fromRecentClassIntent.getSerializableExtra("lessonPlan");

        //老师的评语
        tvTeacherComment = (TextView) findViewById(R.id.tv_check_comment_teacher_comment);

        final String lessonPlanId =  lessonPlan.getLessonPlanId();
        // The request is keyed by the plan id. The listener accepts every raw response, and only
        // onUIResponse acts on the result.
        StudyRecordManager.getTeacherClassComments(lessonPlanId, new NetworkManager.RawResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return true;
            }

            @Override
            public void onDataResponse(String data) {

            }

            @Override
            public void onUIResponse(String data) {
                // A null or empty comment is treated as no comment yet, so a waiting message is
                // shown instead.
                if(data != null && ! data.equals("")){
                    tvTeacherComment.setText(data);
                }else {
                    tvTeacherComment.setText("老师尚未评价，请耐心等待~");
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {

            }
       },this);

        ImageView screenShortIcon = (ImageView) findViewById(R.id.iv_check_comment_class_screenshot);
        String imageUrl = lessonPlan.getImageUrl();
        // Only a null URL falls back to the bundled icon; an empty string is still passed to the
        // image loader.
        if(imageUrl != null)
            imageLoader.displayImage(imageUrl, screenShortIcon);
        else
            screenShortIcon.setImageResource(R.drawable.icn_global_chinese3x);

        TextView tvClassName = (TextView) findViewById(R.id.tv_check_comment_class_name);
        String currPlanName = lessonPlan.getCurrPlanName();
        String versionName = lessonPlan.getVersionName();
        // Name and version are joined with no separator, so "Math" and "V2" give "MathV2". If only
        // one is non-empty it is shown alone, and if both are empty a default name is used.
        if(currPlanName != null && ! currPlanName.equals("")){
            if(versionName != null && ! versionName.equals("")){
                tvClassName.setText(currPlanName + versionName);
            }else {
                tvClassName.setText(currPlanName);
            }
        }else if(versionName != null && ! versionName.equals("")){
            tvClassName.setText(versionName);
        }else {
            tvClassName.setText("示例学堂");
        }

        TextView tvTeacherName = (TextView) findViewById(R.id.tv_check_comment_class_teacher_name);
        String teacherName = lessonPlan.getTeacherName();
        if(teacherName != null && ! teacherName.equals("")){
            tvTeacherName.setText(teacherName);
        }else {
            tvTeacherName.setText("示例学堂");
        }

        TextView tvClassTime = (TextView) findViewById(R.id.tv_check_comment_class_time);
        String planStartTime = lessonPlan.getPlanStartTime();
        // Each time must be a date and a clock time separated by a space, with the date split on
        // "-" into year, month and day. A start of "YYYY-MM-DD hh:mm" and an end of "YYYY-MM-DD
        // HH:MM" show as "MM-DD,hh:mm~HH:MM", with month and day taken from the start only.
        String[] splitStartTime = planStartTime.split(" "); //将年月日 时分秒分开，分割符为空格
        String[] splitYeatMonDay = splitStartTime[0].split("-");
        String monthAndDayTime = splitYeatMonDay[1] + "-" + splitYeatMonDay[2]; //获取月日的时间
        String planEndTime = lessonPlan.getPlanEndTime();
        String[] splitEndTime = planEndTime.split(" "); //获取结束时间的时分秒
        tvClassTime.setText(monthAndDayTime + "," + splitStartTime[1] + "~" + splitEndTime[1]);

        Button btnDoHomework = (Button) findViewById(R.id.btn_check_comment_do_homework);
        btnDoHomework.setOnClickListener(this);

        Button btnReviewTeachNote = (Button) findViewById(R.id.btn_check_comment_review_teach_notes);
        btnReviewTeachNote.setOnClickListener(this);

    }

    /**
     * 实现view 的控件点击事件 监听
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    // When the caller sets this to true, MainActivity is opened on the
                    // study-record page and this activity is not finished; otherwise it simply
                    // closes.
                    boolean flag = getIntent().getBooleanExtra("needToSwitchThree", false);
                    if(flag){
                        Intent toReviewIntent = new Intent(this, MainActivity.class);
                        toReviewIntent.putExtra("switchFragmentKey", R.id.action_study_record);
                        startActivity(toReviewIntent);
                    }else {
                        finish();
                    }
                    break;
                case R.id.btn_check_comment_do_homework:
                    Intent toStudyTaskIntent = new Intent(this, MainActivity.class);
                    // Uses the same switchFragmentKey extra as the back path, here carrying the
                    // study-task menu id.
                    toStudyTaskIntent.putExtra("switchFragmentKey", R.id.action_study_task);
                    startActivity(toStudyTaskIntent);
                    break;
                case R.id.btn_check_comment_review_teach_notes:
                    // Hands the same LessonPlan on to ReviewNotesActivity.
                    pushActivity(ReviewNotesActivity.class, lessonPlan);
                    break;
                default:
                    break;
            }
        }
    }
}
