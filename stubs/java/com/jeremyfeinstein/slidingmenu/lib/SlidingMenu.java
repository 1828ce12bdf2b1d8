/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no registry serves.
 * It lays the menu view over the left part of the activity's content (width = content width - behind offset),
 * dims the rest, and shows or hides the menu; a tap on the dimmed part closes it. No drag gestures.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** 菜单盖在 activity 的内容区 (android.R.id.content) 之上 */
    public static final int SLIDING_CONTENT = 1;
    /** 整个内容区都可触发 (本替代品不处理拖动手势, 只记下设置) */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View menu;
    private int behindOffset;
    private float behindScrollScale;
    private int touchModeAbove;

    public SlidingMenu(Activity activity, int slideStyle) {
        super(activity);
        setVisibility(GONE);
        setBackgroundColor(0x80000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setClickable(true);
        addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    /** 菜单打开时内容区仍露出的宽度 */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (menu != null) {
            menu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }
}
