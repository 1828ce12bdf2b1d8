/*
 * Dialog that only shows the wait layout, with no title or buttons set.
 */
package com.braravik.LearningCenter.main.view;

import android.content.Context;

import com.braravik.LearningCenter.R;

public class WaitDialog extends AbstractDialog {

    public WaitDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentViewID() {
        return R.layout.wait_view;
    }
}
