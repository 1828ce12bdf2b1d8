/*
 * Builds a full-width bottom popup from popup_user_info_picker: a title, a cancel row, and one
 * inflated text row per option. The option equal to currentText is blue and the rest are dark
 * grey. Tapping a row stores its text and passes the row view to the caller's listener. The popup
 * stays open unless that listener dismisses it. Cancel only dismisses and leaves selectedText
 * unchanged.
 */
package com.braravik.LearningCenter.user.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.Application;

/**
 * 底部选项弹窗: 每个选项一行, 当前值以蓝色显示; 点选某项后记下其文字并回调 itemsOnClick, 取消只关闭
 */
class OptionPickerPopup extends PopupWindow {

    private String selectedText;

    OptionPickerPopup(Activity context, final View.OnClickListener itemsOnClick, String currentText, String title, String[] options) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_user_info_picker, null);
        ((TextView) contentView.findViewById(R.id.tv_user_info_picker_title)).setText(title);
        LinearLayout optionsContainer = (LinearLayout) contentView.findViewById(R.id.ll_user_info_picker_options);
        for (final String option : options) {
            TextView optionView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_user_info_picker_option, optionsContainer, false);
            optionView.setText(option);
            // Each option is compared with equals, so a null currentText leaves every row grey.
            optionView.setTextColor(option.equals(currentText) ? Color.parseColor("#00a0e9") : Color.parseColor("#333333"));
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is set before itemsOnClick runs, so getSelectedText already holds this
                    // row's text inside that callback.
                    selectedText = option;
                    itemsOnClick.onClick(v);
                }
            });
            optionsContainer.addView(optionView);
        }
        // 选项多于 6 个时列表只显示 6 行高, 其余滚动
        if (options.length > 6) {
            // The cap is six 48 dp rows: dip2px turns 288 dp into pixels. With six or fewer
            // options the scroll area keeps its layout height.
            contentView.findViewById(R.id.sv_user_info_picker_options).getLayoutParams().height = Application.instance().dip2px(6 * 48);
        }
        contentView.findViewById(R.id.tv_user_info_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AnimBottom);
    }

    /**
     * 点选的选项文字, 未点选时为 null
     */
    public String getSelectedText() {
        return selectedText;
    }
}
