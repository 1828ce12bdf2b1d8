/*
 * Confirmation with a second text line; its layout must also contain the title, no and yes ids the
 * parent constructor fills.
 */
package com.braravik.LearningCenter.main.view;

import android.content.Context;

import com.braravik.LearningCenter.R;

public class ConfirmSubtitleDialog extends ConfirmDialog {

    public ConfirmSubtitleDialog(Context context, String title) {
        super(context, title);
    }

    public ConfirmSubtitleDialog setSubTitle(String subTitle) {
        setTitle(R.id.subtitle, subTitle);
        return this;
    }

    @Override
    public int getContentViewID() {
        return R.layout.confirm_subtitle_view;
    }
}
