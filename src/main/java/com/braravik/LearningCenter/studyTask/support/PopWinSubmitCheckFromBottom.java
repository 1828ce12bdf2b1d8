/*
 * Shows a full-width confirmation popup that slides in with the bottom animation style, with
 * submit and cancel buttons that share one caller-supplied click listener. Its content view also
 * takes touches: a touch lifted above the top of the button container closes the popup, and
 * touches below that line are consumed without action.
 */
package com.braravik.LearningCenter.studyTask.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

/**
 * 书面笔记提交答案对话框
 */
public class PopWinSubmitCheckFromBottom extends PopupWindow{

	// 布局容器
	private View mSubmitCheckContainer;

	/**
	 * 构造方法
     */
	public PopWinSubmitCheckFromBottom(Activity context,View.OnClickListener itemsOnClick) {

		super(context);

		// 上下文管理
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载弹窗布局
		mSubmitCheckContainer = mLayoutInflater.inflate(R.layout.popupwindow_submit_check, null);
		TextView tvSubmit = (TextView) mSubmitCheckContainer.findViewById(R.id.tv_popwin_submit_check_btn_submit);
		TextView tvCancel = (TextView) mSubmitCheckContainer.findViewById(R.id.tv_popwin_submit_check_btn_cancel);
		//设置按钮的事件
		tvSubmit.setOnClickListener(itemsOnClick);
		tvCancel.setOnClickListener(itemsOnClick);
		// 设置视图，装载并使之生效
		this.setContentView(mSubmitCheckContainer);
		// 设置弹出窗口的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 获取焦点
		this.setFocusable(true);
		// 设置弹出窗口动画
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗口的背景
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置为这个dw
		this.setBackgroundDrawable(dw);
		// mSubmitCheckContainer添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mSubmitCheckContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The container's top, in the content view's coordinates, marks where the visible
				// panel begins, and everything above it counts as outside. With a top of 600 px,
				// lifting a finger at y = 200 dismisses the popup and at y = 700 does not.
				int height = mSubmitCheckContainer.findViewById(R.id.ll_submit_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the content view, including
				// down and move events, so only the up event leads to any action.
				return true;
			}
		});
	}
}
