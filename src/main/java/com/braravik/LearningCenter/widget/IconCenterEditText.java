/*
 * Centres the left icon and hint of an EditText while it is unfocused and empty, by shifting the
 * canvas right before the normal draw. In every other state it draws unchanged.
 */
package com.braravik.LearningCenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索框: 未获得焦点且无内容时, 左侧图标与提示文字一起居中显示
 */
public class IconCenterEditText extends EditText {

    public IconCenterEditText(Context context) {
        super(context);
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCenterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (!isFocused() && length() == 0 && left != null) {
            CharSequence hint = getHint();
            float textWidth = hint == null ? 0 : getPaint().measureText(hint.toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // For example, a 300 px wide field with 20 px padding per side, a 24 px icon, an 8 px
            // gap and a 100 px hint leaves 128 px free, so drawing shifts 64 px.
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
            if (free > 0) {
                // The shift is skipped when the content does not fit, so the drawing is never
                // shifted left.
                canvas.translate(free / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
