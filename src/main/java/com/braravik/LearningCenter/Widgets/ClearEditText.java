/*
 * Shows a clear icon at the right end of an EditText only while it has focus and holds text,
 * rechecking on every focus and text change, and empties the text when a touch is released over
 * the icon. The icon is the layout's right drawable or a default one, kept in mClearDrawable and
 * swapped in and out of the right slot.
 */
package com.braravik.LearningCenter.Widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.braravik.LearningCenter.R;

/**
 * 带清除图标的输入框: 有内容且获得焦点时在右侧显示清除图标, 点击图标清空内容.
 * 右侧图标可在布局中用 android:drawableRight 指定, 未指定时用默认图标.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.clear_edit_text_icon);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here to
        // its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mClearDrawable = drawable;
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged; only the right slot is
        // toggled.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    private void updateClearIcon() {
        // 构造过程中 TextView 已会回调 onTextChanged, 此时图标尚未准备好
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && length() > 0);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit zone spans the icon's width measured in from the right padding edge; only
            // the horizontal position is checked.
            int left = right - mClearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                setText("");
            }
        }
        // The event still goes to EditText, so focus and cursor handling keep working after a
        // clear.
        return super.onTouchEvent(event);
    }
}
