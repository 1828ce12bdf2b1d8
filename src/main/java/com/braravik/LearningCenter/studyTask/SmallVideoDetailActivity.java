/*
 * Plays one short video with the Polyv IjkVideoView and lets the student mark it as learned.
 * initView copies title, teacher, description, URL, status and id from the intent object, chosen
 * by the "Type" extra, then wires the player. The player box is sized to the screen width at 4:3
 * in portrait. The media controller's board callbacks switch between fullscreen landscape and that
 * box. Both switches record the playback position in stopPosition, which onPrepared seeks back to.
 * The learned button posts a status update, and on the UI response the screen closes with a toast.
 */
package com.braravik.LearningCenter.studyTask;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.studyTask.data.SmallVideoSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.StudyTask;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.studyTask.support.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SmallVideoDetailActivity extends AbstractActivity implements View.OnClickListener {
    private String title;
    private String teacher_name;
    private String description;
    private String url;
    private Button btnSmallVideoLearned;
    /**
     * A value of 1 means already learned, which hides the learned button.
     */
    private int status;


    private IjkVideoView videoview;
    private int adjusted_h;
    /**
     * Both screen sizes are read once in initView and reused by both orientation switches.
     */
    private int screenHeight;
    private int screenWidth;
    float ratio;
    RelativeLayout rl;
    RelativeLayout botlayout;
    boolean isLandscape = false;

    /**
     * The playback position is saved on every orientation switch; onPrepared seeks only when it is
     * above 0, so 0 means start from the beginning.
     */
    private int stopPosition = 0;
    private MediaController mediaController;
    // 微视频homeworkDetail的id
    private int homeworkDetailId;

    private View includeTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("Type");
        // Only "1" and "3" fill the fields, and both read the same "StudyTask" extra but cast it
        // to different classes.
        if (type.equals("1")) {
            StudyTask studyTask = (StudyTask) intent.getSerializableExtra("StudyTask");
            title = studyTask.getTitle();
            teacher_name = studyTask.getTeacher_name();
            description = studyTask.getDescription();
            url = studyTask.getUrl();
            status = studyTask.getStatus();
            homeworkDetailId = studyTask.getId();
        } else if (type.equals("3")) {
            SmallVideoSelectorLesson smallVideoSelectorLesson = (SmallVideoSelectorLesson) intent.getSerializableExtra("StudyTask");
            title = smallVideoSelectorLesson.getTitle();
            teacher_name = smallVideoSelectorLesson.getTeacher_name();
            description = smallVideoSelectorLesson.getDescription();
            url = smallVideoSelectorLesson.getUrl();
            status = smallVideoSelectorLesson.getStatus();
            homeworkDetailId = smallVideoSelectorLesson.getId();
        }

        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitle.setText(title);

        TextView tvClassName = (TextView) findViewById(R.id.tv_small_video_class_name);
        tvClassName.setText(title);

        // 为了全屏收起顶端的title
        includeTop = findViewById(R.id.include_sv_layout);

        TextView tvClassTeacherName = (TextView) findViewById(R.id.tv_small_video_teacher_name);
        // An empty teacher name or description gets placeholder text instead of a blank view.
        if (teacher_name.equals("")) {
            tvClassTeacherName.setText("示例学校");
        } else {
            tvClassTeacherName.setText(teacher_name);
        }

        TextView tvClassDescription = (TextView) findViewById(R.id.tv_small_video_class_content_description);
        if (description.equals("")) {
            tvClassDescription.setText("无作业描述");
        } else {
            tvClassDescription.setText(description);
        }

        // Polyv 组装
        String vid = url.split("=")[1];
        videoview = (IjkVideoView) findViewById(R.id.polyv_video_view);
        // 加载数据中
        ProgressBar mBufferingProgressBar = (ProgressBar) findViewById(R.id.small_video_loading_progress_bar);
        videoview.setMediaBufferingIndicator(mBufferingProgressBar);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoview);
        videoview.setMediaController(mediaController);
        // 指定要播放的视频
        videoview.setVid(vid);

        // 获取屏幕大小
        screenWidth = Application.instance().getScreenSize()[0];
        screenHeight = Application.instance().getScreenSize()[1];
        // 计算适应高度
        ratio = 4/3F;
        // For example, screenWidth = 1080 gives 1080 / 1.333 = 810. Math.ceil rounds any fraction up so the
        // box is never short.
        adjusted_h = (int)Math.ceil(screenWidth/ratio);
        rl = (RelativeLayout) findViewById(R.id.rl);
        // 控制界面布局
        botlayout = (RelativeLayout) findViewById(R.id.botlayout);
        // The params are LinearLayout params, matching rl's parent; width is the full screen and
        // height is the 4:3 height.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth, adjusted_h);
        rl.setLayoutParams(p);
        // 准备完成后恢复画面停留点
        videoview.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Layout mode 1 is reapplied on each prepare, and also in onConfigurationChanged.
                videoview.setVideoLayout(1);
                if (stopPosition > 0) {
                    videoview.seekTo(stopPosition);
                }
            }
        });

        // mediacontorller设置
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {

            // 全屏
            @Override
            public void onPortrait() {
                changeToLandscape();
            }

            // 小屏
            @Override
            public void onLandscape() {
                changeToPortrait();
            }
        });

        // 判断学习状态
        btnSmallVideoLearned = (Button) findViewById(R.id.btn_small_video_learned);
        if (status == 1) {
            btnSmallVideoLearned.setVisibility(View.GONE);
        } else {
            btnSmallVideoLearned.setVisibility(View.VISIBLE);
            btnSmallVideoLearned.setOnClickListener(this);
        }
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        switch (view.getId()) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.btn_small_video_learned:
                // The id comes from the intent object's getId.
                iAmLearned(homeworkDetailId);
                break;
        }
    }

    // 微视频点击我学习了

    private void iAmLearned(int studyId) {
        // validate returns true for any raw response. The screen closes only in onUIResponse, and
        // a failure leaves it open with no message.
        StudyTaskManager.upDateStatusForSmallVideo(studyId, new NetworkManager.RawResponseListener() {
            @Override
            public boolean validate(JSONObject rawResponse) {
                return true;
            }

            @Override
            public void onDataResponse(String data) {
            }

            @Override
            public void onUIResponse(String data) {
                finish();
                showSVToast();
            }

            @Override
            public void onFailResponse(JSONObject response) {
            }
        }, this);
    }




    // 全屏
    public void changeToLandscape() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        includeTop.setVisibility(View.GONE);
        // 获取屏幕大小
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenHeight, screenWidth);
        rl.setLayoutParams(p);
        // 保存当前播放点
        stopPosition = videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        botlayout.setVisibility(View.GONE);
        isLandscape = !isLandscape;
    }

    // 小屏
    public void changeToPortrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        includeTop.setVisibility(View.VISIBLE);
        // 原始高度
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth, adjusted_h);
        rl.setLayoutParams(p);
        stopPosition = videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        botlayout.setVisibility(View.VISIBLE);
        isLandscape = !isLandscape;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After every configuration change the video layout is reapplied and the controller is
        // hidden.
        videoview.setVideoLayout(1);
        mediaController.hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The media player is released after the base back handling; onDestroy later releases the
        // view as well.
        if (videoview.getMediaPlayer() != null) {
            videoview.getMediaPlayer().release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen finishes (Back key, back icon, learned update), the player goes with it.
        if (videoview != null) {
            videoview.release(true);
        }
    }

    private void showSVToast() {
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.btn_global_emoji3x);
        // The toast is shown after finish() in onUIResponse, using this activity as its context.
        DataManagerFactory.alertManager().showToast(this, "\n成功修改学生微视频状态！", image);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back returns to the portrait box instead of leaving; in portrait it
        // finishes. Other keys get no handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 横屏需要做的事：按返回键 收起部分， 上次停留位置
            if (!mediaController.isScreenPortrait())
                changeToPortrait();
            else
                finish();
        }
        return false;
    }
}
