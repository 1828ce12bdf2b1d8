/*
 * Reads the status bar height in pixels from the platform's status_bar_height dimen.
 */
package com.braravik.LearningCenter.util;

import android.content.Context;

/**
 * 屏幕相关 (尺寸与 dp 换算见 Application)
 */
public class DisplayUtils {

    /** 状态栏高度 (px) */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and then the height is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
