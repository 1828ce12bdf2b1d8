/*
 * Bottom popup that lets the user pick album or camera as the head-icon source. The constructor
 * inflates the layout and sends clicks on both options to the one listener the caller passes in.
 * Cancel dismisses the window, and so does a touch released above the content panel. The getters
 * expose the three views so the caller can tell which option was clicked.
 */
package com.braravik.LearningCenter.Widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

/**
 * 选择头像来源的底部弹窗
 */
public class BottomPopWindow extends PopupWindow {
    /**
     * Root of the inflated layout; the touch listener uses it to find where the content panel
     * starts.
     */
    private View mChangeHeadIconView;
    private final TextView tvFromAlbum;
    private final TextView tvFromCamera;
    private final Button btnCancel;

    /**
     * itemsOnClick gets clicks from both options and must tell them apart by view id, or by
     * comparing against getBtn_Camera and getBtn_Photo. This class does not dismiss itself when an
     * option is chosen.
     */
    public BottomPopWindow(Activity context, View.OnClickListener itemsOnClick ){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so any size on the layout root is ignored; setWidth and
        // setHeight below decide the size instead.
        mChangeHeadIconView = inflater.inflate(R.layout.popupwindow_camera, null);
        tvFromAlbum = (TextView) mChangeHeadIconView.findViewById(R.id.tv_change_head_icon_from_album);
        tvFromCamera = (TextView) mChangeHeadIconView.findViewById(R.id.tv_change_head_icon_from_camera);
        btnCancel = (Button)mChangeHeadIconView.findViewById(R.id.btn_change_head_icon_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        tvFromAlbum.setOnClickListener(itemsOnClick);
        tvFromCamera.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mChangeHeadIconView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 点击窗体内容区域以上的部分时关闭弹窗
        mChangeHeadIconView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Top edge of the content panel, compared with the touch y. For example, with the
                // panel top at 600, a release at y 400 dismisses the popup and a release at y 700
                // does not.
                int height = mChangeHeadIconView.findViewById(R.id.rl_change_head_icon).getTop();
                int y = (int) event.getY();
                // The check runs only on ACTION_UP, so a gesture that starts above the panel
                // dismisses it only once the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes ACTION_DOWN. Without that, the view would not receive
                // the later ACTION_UP this check depends on.
                return true;
            }
        });

    }

    public TextView getBtn_Camera() {
        return tvFromCamera;
    }

    /**
     * The "Photo" getter returns the album option.
     */
    public TextView getBtn_Photo() {
        return tvFromAlbum;
    }

    public Button getBtn_Cancel() {
        return btnCancel;
    }
}
