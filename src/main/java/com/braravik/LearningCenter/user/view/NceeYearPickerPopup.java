/*
 * Opens the shared option popup titled 高考年份 with twenty consecutive years, starting at the current
 * year on the device clock.
 */
package com.braravik.LearningCenter.user.view;

import android.app.Activity;
import android.view.View;

import java.util.Calendar;

/**
 * 高考年份选择弹窗: 今年起 20 年
 */
public class NceeYearPickerPopup extends OptionPickerPopup {

    public NceeYearPickerPopup(Activity context, View.OnClickListener itemsOnClick, String currentText) {
        super(context, itemsOnClick, currentText, "高考年份", years());
    }

    private static String[] years() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // If the clock reads year Y, the options run Y, Y+1, … Y+19, earliest first.
        String[] years = new String[20];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year + i);
        }
        return years;
    }
}
