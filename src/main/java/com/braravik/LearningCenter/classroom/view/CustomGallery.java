/*
 * Gallery subclass that shrinks each child by its horizontal distance from the widget's centre,
 * giving a coverflow look. init turns on static transformations, so Gallery calls
 * getChildStaticTransformation for each child as it draws. That method measures the child's offset
 * in [-1, 1] and scaleChild maps it to a scale between 0.85 and 1. onScroll can drop the
 * horizontal part of one scroll step while skipNextScroll is set.
 */
package com.braravik.LearningCenter.classroom.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

    public CustomGallery(Context context) {
        super(context);
        init();
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // The flag is cleared here, so it only drops the horizontal distance of this single call.
        if (skipNextScroll) {
            skipNextScroll = false;
            distanceX = 0;
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    private int touchSlop; // width of the "danger area"
    private boolean skipNextScroll;

    private void init() {
        // Without this, Gallery never calls getChildStaticTransformation and no child is scaled.
        setStaticTransformationsEnabled(true);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 重绘的时候调用
     **/
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        final float offset = getOffsetFromCenter(child);

        scaleChild(child, offset);

        return true; // I've done the transformation
    }

    /**
     * 设置child的效果
     */
    private void scaleChild(View child, float offset) {
        // Because offset is clamped to [-1, 1], 1 - |offset|/5 lies between 0.8 and 1. For
        // example, offset 0.5 gives 0.9 and is kept, while offset 1 gives 0.8 and is raised to the
        // 0.85 floor.
        float scale = 1 - Math.abs(offset / 5) > 0.85 ? 1 - Math.abs(offset / 5) : 0.85f;
        scale = scale > 1 ? 1 : scale;
        child.setScaleX(scale);
        child.setScaleY(scale);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            child.invalidate();
        }
    }

    /**
     * 获取本控件中间的位置
     */
    private int getCenterOfCoverflow() {
        // Centre of the content area: for example, width 500 and 20 px padding on each side give
        // (460 >> 1) + 20 = 250.
        return ((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1)
                + getPaddingLeft();
    }

    /**
     * 获取某个view的中间位置
     */
    private int getViewCenter(View view) {
        return view.getLeft() + (view.getWidth() >> 1);
    }

    /**
     * 获取view距离父view中心的位置.范围是[-1,1]
     */
    private float getOffsetFromCenter(View view) {
        int pCenter = getCenterOfCoverflow();
        int cCenter = getViewCenter(view);

        // The distance is scaled by the half-width, so a centre of 250 and a child centre of 375
        // give 0.5. Children farther out are clamped to ±1.
        float offset = ((cCenter - pCenter) / (pCenter * 1.0f));
        return Math.max(Math.min(offset, 1.0f), -1.0f);

    }

}
