package com.braravik.LearningCenter.schoolbag.support;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 微课播放控制条: 系统控制条之上加一行 (视频名称 + 全屏/退出全屏按钮)
 */
public class MediaController extends android.widget.MediaController {

    public interface OnBoardChangeListener {
        void onEnterFullscreen();

        void onExitFullscreen();
    }

    private OnBoardChangeListener onBoardChangeListener;
    private String smallVideoName;
    private TextView nameView;

    public MediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public void setOnBoardChangeListener(OnBoardChangeListener listener) {
        onBoardChangeListener = listener;
    }

    public void setIjkVideoView(IjkVideoView videoView) {
        setMediaPlayer(videoView);
    }

    public void setSmallVideoName(String name) {
        smallVideoName = name;
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /** 当前是否竖屏 (按屏幕方向判断) */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // 系统控制条放到自己的一行之下
        View controls = getChildAt(0);
        if (controls == null) {
            return;
        }
        removeView(controls);
        LinearLayout box = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_sv_media_controller, this, false);
        box.addView(controls);
        addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView = (TextView) box.findViewById(R.id.tv_sv_media_controller_name);
        nameView.setText(smallVideoName);
        box.findViewById(R.id.ib_sv_media_controller_fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoardChangeListener == null) {
                    return;
                }
                if (isPortrait()) {
                    onBoardChangeListener.onEnterFullscreen();
                } else {
                    onBoardChangeListener.onExitFullscreen();
                }
            }
        });
    }
}
