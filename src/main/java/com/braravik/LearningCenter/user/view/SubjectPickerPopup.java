/*
 * Opens the shared option popup titled 文理科 with the choices 文科, 理科 and 文理科; the one equal to
 * currentText is blue.
 */
package com.braravik.LearningCenter.user.view;

import android.app.Activity;
import android.view.View;

/**
 * 文理科选择弹窗
 */
public class SubjectPickerPopup extends OptionPickerPopup {

    public SubjectPickerPopup(Activity context, View.OnClickListener itemsOnClick, String currentText) {
        super(context, itemsOnClick, currentText, "文理科", new String[]{"文科", "理科", "文理科"});
    }
}
