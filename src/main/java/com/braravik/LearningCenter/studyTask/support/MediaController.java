/*
 * Builds the video control bar by wrapping the platform bar in a horizontal row, with an optional
 * title label on the left and a fullscreen toggle label on the right. The toggle's text and its
 * click handler both read the screen orientation at that moment. The caller's listener is
 * therefore told which orientation the tap came from and decides what to do. Each show refreshes
 * the toggle text, so it stays right after a rotation.
 */
package com.braravik.LearningCenter.studyTask.support;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

/**
 * 小视频播放控制条：平台的播放/暂停/进度条，外加一个全屏/小屏切换按钮。
 * 按钮按下时按当前屏幕方向回调：竖屏时 onPortrait()，横屏时 onLandscape()。
 */
public class MediaController extends android.widget.MediaController {

    public interface OnBoardChangeListener {
        /** 竖屏时点了切换 */
        void onPortrait();

        /** 横屏时点了切换 */
        void onLandscape();
    }

    private OnBoardChangeListener onBoardChangeListener;
    private TextView tvBoard;
    private TextView tvName;
    private String smallVideoName;

    public MediaController(Context context) {
        super(context);
    }

    public void setOnBoardChangeListener(OnBoardChangeListener l) {
        onBoardChangeListener = l;
    }

    /** 控制条左侧显示的视频名称 (不设则不显示) */
    public void setSmallVideoName(String name) {
        smallVideoName = name;
        // Once the bar is built, only the text changes; if the name was null when
        // makeControllerView ran, no label exists and a later name is only stored.
        if (tvName != null) {
            tvName.setText(name);
        }
    }

    /** 当前屏幕是否竖屏 */
    public boolean isScreenPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected View makeControllerView() {
        View bar = super.makeControllerView();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // The bar gets a translucent black background.
        root.setBackgroundColor(0xCC000000);
        // 8 dp converted to pixels and truncated: at density 1.5 this is 12, at 2.0 it is 16.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        if (smallVideoName != null) {
            tvName = new TextView(getContext());
            tvName.setTextColor(Color.WHITE);
            tvName.setPadding(pad, pad, pad, pad);
            tvName.setText(smallVideoName);
            root.addView(tvName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Zero width with weight 1 makes the platform bar take all the space left between the
        // title and the toggle.
        root.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tvBoard = new TextView(getContext());
        tvBoard.setTextColor(Color.WHITE);
        tvBoard.setPadding(pad, pad, pad, pad);
        tvBoard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoardChangeListener == null) {
                    return;
                }
                if (isScreenPortrait()) {
                    onBoardChangeListener.onPortrait();
                } else {
                    onBoardChangeListener.onLandscape();
                }
            }
        });
        root.addView(tvBoard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        updateBoardText();
        return root;
    }

    @Override
    public void show(int timeout) {
        // Refreshing before super.show makes the toggle text match the orientation every time the
        // bar appears.
        updateBoardText();
        super.show(timeout);
    }

    private void updateBoardText() {
        if (tvBoard != null) {
            tvBoard.setText(isScreenPortrait() ? R.string.studytask_fullscreen : R.string.studytask_exit_fullscreen);
        }
    }
}
