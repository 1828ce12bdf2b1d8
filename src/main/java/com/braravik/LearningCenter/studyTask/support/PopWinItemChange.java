/*
 * Builds a full-width, content-height popup holding three text items and wires each of them to the
 * click listener passed in. The popup is focusable and uses a translucent black ARGB background;
 * showing it and closing it are left to the caller.
 */
package com.braravik.LearningCenter.studyTask.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

/**
 * 底部切换栏弹窗
 */
public class PopWinItemChange extends PopupWindow {

	public PopWinItemChange(Activity context,View.OnClickListener itemClick) {
		super(context);

		// 上下文管理
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载弹窗布局
		View mItemChangeContainer = mLayoutInflater.inflate(R.layout.popupwindow_study_task, null);

		// 设置点击事件回调
		TextView tvPopStudyTask = (TextView) mItemChangeContainer.findViewById(R.id.tv_pop_window_study_task);
		// One listener serves all three items, so it has to tell them apart by the clicked view's
		// id: tv_pop_window_study_task, tv_pop_window_homework_note or tv_pop_window_small_video.
		tvPopStudyTask.setOnClickListener(itemClick);

		TextView tvPopHomeWorkNote = (TextView) mItemChangeContainer.findViewById(R.id.tv_pop_window_homework_note);
		tvPopHomeWorkNote.setOnClickListener(itemClick);

		TextView tvPopSmallVideo = (TextView) mItemChangeContainer.findViewById(R.id.tv_pop_window_small_video);
		tvPopSmallVideo.setOnClickListener(itemClick);

		// 设置视图，装载并使之生效
		this.setContentView(mItemChangeContainer);
		// 设置弹出窗口的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 获取焦点
		this.setFocusable(true);
		// 设置弹出窗口的背景
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置为这个dw
		this.setBackgroundDrawable(dw);

	}
}
