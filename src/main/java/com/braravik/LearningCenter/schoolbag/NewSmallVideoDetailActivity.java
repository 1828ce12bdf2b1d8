/*
 * Shows and plays one micro-lecture video taken from the launching intent, using an IjkVideoView
 * driven by the app's MediaController. Title, knowledge name, id and URL come from either a
 * NewSmallVideo or a SearchSmallVideoInfo extra. Playback starts only when the play button is
 * pressed, after a network check that a preference can switch off. The id handed to the player is
 * the part of the URL after '=', and a status update for the video is sent afterwards. Fullscreen
 * and portrait modes swap the container size and the screen orientation, and playPosition carries
 * the playback point across rotation, pause and resume.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.view.AlertSubtitleDialog;
import com.braravik.LearningCenter.main.view.ConfirmSubtitleDialog;
import com.braravik.LearningCenter.schoolbag.data.NewSmallVideo;
import com.braravik.LearningCenter.schoolbag.data.SearchSmallVideoInfo;
import com.braravik.LearningCenter.studyTask.support.MediaController;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NewSmallVideoDetailActivity extends AbstractActivity implements View.OnClickListener, IjkVideoView.OnVideoPlayErrorLisener {
    private RelativeLayout videoContainer, infoContainer;
    private IjkVideoView videoView;
    private MediaController mediaController;
    /**
     * Screen size in pixels from Application; videoHeight is the portrait container height for a
     * 4:3 video at full screen width.
     */
    private int screenWidth, screenHeight, videoHeight;
    /**
     * Flipped by each enter or exit of fullscreen rather than set, so it tracks the mode only
     * while the two calls alternate.
     */
    boolean isFullscreen = false;
    private ImageButton playButton;
    private ProgressBar loadingProgressBar;
    /**
     * Last saved playback position from videoView.getCurrentPosition, starting at 0; used to seek
     * after preparation and on resume.
     */
    private int playPosition = 0;

    //video resource properties
    private String videoUrl;
    private int smallVideoId;
    private String knowledgeName;
    private String videoTitle = "";
    private View includeSvLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_small_video_detail_new;
    }

    private void initViews() {
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llBackContainer.setVisibility(View.VISIBLE);
        llBackContainer.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
        TextView tvClassName = (TextView) findViewById(R.id.tv_sv_class_name);
        TextView tvThirdName = (TextView) findViewById(R.id.tv_sv_third_knowledge_name);
        playButton = (ImageButton) findViewById(R.id.ib_sv_play_btn);
        playButton.setOnClickListener(this);

        // Both extras are read in turn; when both are present, the SearchSmallVideoInfo values are
        // read second and overwrite the NewSmallVideo ones.
        NewSmallVideo smallVideo = (NewSmallVideo) getIntent().getSerializableExtra("SmallVideo");
        if (smallVideo != null) {
            smallVideoId = smallVideo.getId();
            videoTitle = smallVideo.getTitle();
            knowledgeName = smallVideo.getThreeknowledgeName();
            videoUrl = smallVideo.getUrl();
        }

        SearchSmallVideoInfo searchSmallVideoInfo = (SearchSmallVideoInfo) getIntent().getSerializableExtra("SearchSmallVideoInfo");
        if (searchSmallVideoInfo != null) {
            smallVideoId = searchSmallVideoInfo.getId();
            videoTitle = searchSmallVideoInfo.getTitle();
            knowledgeName = searchSmallVideoInfo.getKnowledgeName();
            videoUrl = searchSmallVideoInfo.getUrl();
        }

        // The title fills both the action bar title and the class-name line; a null title leaves
        // both views as laid out.
        if (videoTitle != null) {
            tvTitle.setText(videoTitle);
            tvClassName.setText(videoTitle);
        }

        if (knowledgeName != null) {
            tvThirdName.setText(knowledgeName);
        }

        includeSvLayout = findViewById(R.id.include_sv_layout);
        videoView = (IjkVideoView) findViewById(R.id.polyv_video_view);
        loadingProgressBar = (ProgressBar) findViewById(R.id.small_video_loading_progress_bar);
        mediaController = new MediaController(this);
        videoView.setOnVideoPlayErrorLisener(this);
        screenWidth = Application.instance().getScreenSize()[0];
        screenHeight = Application.instance().getScreenSize()[1];
        float ratio = 4.0f / 3;
        // Height for a 4:3 frame at full width, rounded up; e.g. a 1080 px wide screen gives 1080
        // / 1.333 = 810 px.
        videoHeight = (int) Math.ceil(screenWidth / ratio);
        videoContainer = (RelativeLayout) findViewById(R.id.rl_polyv_container);
        infoContainer = (RelativeLayout) findViewById(R.id.ll_sv_info_container);

        // The container is sized explicitly to screenWidth by videoHeight, and exitFullscreen
        // restores this same size.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth, videoHeight);
        videoContainer.setLayoutParams(p);

        videoView.setVideoLayout(1);
        // After the player prepares, the layout mode is reapplied and, if a position was saved,
        // playback jumps back to it; a saved 0 starts from the beginning.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoView.setVideoLayout(1);
                if (playPosition > 0) {
                    videoView.seekTo(playPosition);
                }
            }
        });
        // The controller's onPortrait callback enters fullscreen and its onLandscape callback
        // exits it, so the controller drives both transitions.
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
            @Override
            public void onPortrait() {
                enterFullscreen();
            }

            @Override
            public void onLandscape() {
                exitFullscreen();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        switch (id) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.ib_sv_play_btn:
                // The tbWifiOrNetSelect preference, defaulting to true, decides whether the
                // network type is checked before playing; when it is false, playback starts at
                // once.
                boolean remindOnMobileNet = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE)
                        .getBoolean("tbWifiOrNetSelect", true);
                if (remindOnMobileNet) {
                    ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectMgr.getActiveNetworkInfo();
                    // No active network shows a failure dialog, Wi-Fi plays directly and mobile
                    // data asks first; any other network type does nothing here.
                    if (info != null) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            startPlayback();
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // The confirm button starts playback and the later-play button only
                            // dismisses; the dialog cannot be cancelled, so the user must pick one
                            // of the two.
                            final ConfirmSubtitleDialog confirmSubtitleDialog = new ConfirmSubtitleDialog(this, "建议切换网络");
                            confirmSubtitleDialog.setSubTitle("你目前使用的是移动网络，可能产生流量费用，是否继续播放？");
                            confirmSubtitleDialog.setRightButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startPlayback();
                                }
                            });
                            confirmSubtitleDialog.setLeftButton("稍后播放", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmSubtitleDialog.dismiss();
                                }
                            });
                            confirmSubtitleDialog.setCancelable(false);
                            DataManagerFactory.alertManager().showDialog(confirmSubtitleDialog);
                        }
                    } else {
                        final AlertSubtitleDialog noNetConnectDialog = new AlertSubtitleDialog(this, "视频播放失败");
                        noNetConnectDialog.setSubTitle("请查看网络或稍后再试");
                        noNetConnectDialog.setButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noNetConnectDialog.dismiss();
                            }
                        });
                        noNetConnectDialog.setCancelable(false);
                        DataManagerFactory.alertManager().showDialog(noNetConnectDialog);
                    }
                } else {
                    startPlayback();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the play button and shows the loading bar, which the video view then uses as its
     * buffering indicator, before wiring the controller and the view together.
     */
    private void startPlayback() {
        playButton.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        videoView.setMediaBufferingIndicator(loadingProgressBar);
        mediaController.setMediaPlayer(videoView);
        mediaController.setSmallVideoName(videoTitle);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        if (videoUrl != null) {
            // The video id is the second piece after splitting the URL on '='; e.g.
            // 'play?vid=abc123' gives 'abc123', and 'a=b=c' gives 'b'. A null URL or one with no
            // '=' shows an error and finishes the activity.
            String[] strings = videoUrl.split("=");
            if (strings.length > 1) {
                videoView.setVid(strings[1]);
            } else {
                DataManagerFactory.alertManager().showAlertDialog(this, "视频损坏，无法播放", null, null);
                finish();
            }
        } else {
            DataManagerFactory.alertManager().showAlertDialog(this, "视频损坏，无法播放", null, null);
            finish();
        }
        // Sent with null listeners, so neither success nor failure is handled here.
        requestVideoDetail(smallVideoId);
    }

    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        includeSvLayout.setVisibility(View.GONE);
        // In landscape the container takes screenHeight as its width and screenWidth as its
        // height, filling the rotated screen.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenHeight, screenWidth);
        videoContainer.setLayoutParams(p);
        // The position is saved before the orientation request so onPrepared can seek back to it
        // if the player prepares again after rotation.
        playPosition = this.videoView.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        infoContainer.setVisibility(View.GONE);
        isFullscreen = !isFullscreen;
    }

    public void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        includeSvLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth, videoHeight);
        videoContainer.setLayoutParams(p);
        playPosition = this.videoView.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        infoContainer.setVisibility(View.VISIBLE);
        isFullscreen = !isFullscreen;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation handled in place, the video layout mode is reapplied and the controller
        // is hidden.
        videoView.setVideoLayout(1);
        mediaController.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Seeks to the saved position and starts, so returning to the activity continues from
            // where onPause stopped it.
            videoView.seekTo(playPosition);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before pausing so that onResume can seek back to it.
        playPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in landscape only leaves fullscreen; in portrait it closes the activity as usual.
        if (!mediaController.isScreenPortrait()) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 播放视频出错回调接口
     */
    @Override
    public boolean onVideoPlayError(IjkVideoView.ErrorReason reason) {
        // Any playback error shows the same damaged-video alert and closes the activity.
        DataManagerFactory.alertManager().showAlertDialog(this, "视频损坏，无法播放", null, null);
        finish();
        return false;
    }

    /**
     * 访问小视频详情
     */
    private void requestVideoDetail(Integer smallVideoId) {
        // The casts pick the overload that takes a raw-response listener and an error listener;
        // both are null, so the status update is sent without handling its result.
        StudyTaskManager.upDateStatusForSmallVideo(smallVideoId, (NetworkManager.RawResponseListener) null, (Response.ErrorListener) null);
    }
}
