/*
 * A send-code button: startCountDown disables it, greys its text and shows the seconds left,
 * ticking once a second through a Runnable posted on a Handler. When the count reaches zero, or
 * stopCountDown is called, it restores the saved label and colour. The counting flag links the two
 * methods so the label is saved only once per run.
 */
package com.braravik.LearningCenter.account.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 发送验证码按钮: 点击发送后倒计时 60 秒, 期间不可点击并显示剩余秒数, 结束后恢复原文字.
 */
public class SendValidateTextView extends TextView {

    private static final int COUNT_DOWN_SECONDS = 60;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view.
     */
    private final Handler handler = new Handler();
    private int mEnableColor;
    private int mDisableColor = Color.parseColor("#9b9b9b");
    private CharSequence mNormalText;
    private int secondsLeft;
    private boolean counting;

    /**
     * The count starts at 60 and the first tick runs one second after startCountDown, showing 59;
     * the sixtieth tick reaches 0 and calls stopCountDown instead of reposting.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                stopCountDown();
            } else {
                setText(secondsLeft + "s后重新获取");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SendValidateTextView(Context context) {
        this(context, null);
    }

    public SendValidateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendValidateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEnableColor = getCurrentTextColor();
    }

    /**
     * 可点击时的文字颜色
     */
    public void setmEnableColor(int color) {
        mEnableColor = color;
        if (!counting) {
            setTextColor(color);
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Skipped while already counting, so a restart keeps the original label rather than saving
        // the countdown text.
        if (!counting) {
            mNormalText = getText();
        }
        // Drops any pending tick so a restart never leaves two ticks running.
        handler.removeCallbacks(tick);
        counting = true;
        secondsLeft = COUNT_DOWN_SECONDS;
        setEnabled(false);
        setTextColor(mDisableColor);
        setText(secondsLeft + "s后重新获取");
        handler.postDelayed(tick, 1000);
    }

    /**
     * 停止倒计时, 恢复为可点击状态
     */
    public void stopCountDown() {
        handler.removeCallbacks(tick);
        // Restores the text only when a countdown ran, so calling this on an idle button just
        // re-enables it.
        if (counting) {
            setText(mNormalText);
        }
        counting = false;
        setEnabled(true);
        setTextColor(mEnableColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending ticks so the text is not changed after the view leaves the window.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
