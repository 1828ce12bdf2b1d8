/*
 * Alert with a second text line on its own layout, which must also hold the title and ok ids the
 * parent constructor fills.
 */
package com.braravik.LearningCenter.main.view;

import android.content.Context;

import com.braravik.LearningCenter.R;

public class AlertSubtitleDialog extends AlertDialog {

    public AlertSubtitleDialog(Context context, String title) {
        super(context, title);
    }

    public AlertSubtitleDialog setSubTitle(String subTitle) {
        setTitle(R.id.subtitle, subTitle);
        return this;
    }

    @Override
    public int getContentViewID() {
        return R.layout.alert_subtitle_view;
    }
}
