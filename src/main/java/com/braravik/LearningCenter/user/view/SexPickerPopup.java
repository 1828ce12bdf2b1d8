/*
 * Opens the shared option popup titled 性别 with the choices 男 and 女; the one equal to currentText
 * is blue.
 */
package com.braravik.LearningCenter.user.view;

import android.app.Activity;
import android.view.View;

/**
 * 性别选择弹窗
 */
public class SexPickerPopup extends OptionPickerPopup {

    public SexPickerPopup(Activity context, View.OnClickListener itemsOnClick, String currentText) {
        super(context, itemsOnClick, currentText, "性别", new String[]{"男", "女"});
    }
}
