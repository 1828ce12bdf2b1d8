/*
 * Two-button confirmation: the left button uses id no and the right id yes, each dismissing the
 * dialog after its optional listener runs.
 */
package com.braravik.LearningCenter.main.view;

import android.content.Context;
import android.view.View;

import com.braravik.LearningCenter.R;

public class ConfirmDialog extends AbstractDialog {

    public ConfirmDialog(Context context, String title) {
        super(context);
        setTitle(R.id.title, title);
        // The defaults have null listeners, so until replaced either button just closes the
        // dialog.
        setButton(R.id.no, "取消", null);
        setButton(R.id.yes, "确定", null);
    }

    public ConfirmDialog setLeftButton(String text, View.OnClickListener onClickListener) {
        setButton(R.id.no, text, onClickListener);
        return this;
    }

    public ConfirmDialog setRightButton(String text, View.OnClickListener onClickListener) {
        setButton(R.id.yes, text, onClickListener);
        return this;
    }

    @Override
    public int getContentViewID() {
        return R.layout.confirm_view;
    }
}
