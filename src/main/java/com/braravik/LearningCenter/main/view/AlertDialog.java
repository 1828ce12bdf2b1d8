/*
 * Single-button alert whose ok button only dismisses the dialog until setButton swaps its label
 * and listener.
 */
package com.braravik.LearningCenter.main.view;

import android.content.Context;
import android.view.View;

import com.braravik.LearningCenter.R;

public class AlertDialog extends AbstractDialog {

    public AlertDialog(Context context, String title) {
        super(context);
        setTitle(R.id.title, title);
        // Default label; the null listener means a click just dismisses.
        setButton(R.id.ok, "好的", null);
    }

    public AlertDialog setButton(String text, View.OnClickListener onClickListener) {
        setButton(R.id.ok, text, onClickListener);
        return this;
    }

    @Override
    public int getContentViewID() {
        return R.layout.alert_view;
    }
}
