/*
 * Converts dp sizes and margins to pixels with the display density and sets them as new
 * MarginLayoutParams, replacing the view's previous layout params.
 */
package com.braravik.LearningCenter.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 dp 为单位设置视图尺寸
 */
public class DensityUtil {

    /**
     * 设置视图的宽高和外边距 (单位 dp); 父布局添加它时沿用这些外边距.
     */
    public static void setViewSizeAndMargins(Context context, View view, float width, float height,
                                             float left, float top, float right, float bottom) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28 px.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                (int) (width * density + 0.5f), (int) (height * density + 0.5f));
        params.setMargins((int) (left * density + 0.5f), (int) (top * density + 0.5f),
                (int) (right * density + 0.5f), (int) (bottom * density + 0.5f));
        view.setLayoutParams(params);
    }
}
