/*
 * Shows a full-width popup that slides in from the bottom and lists homework questions through a
 * TopicListAdapter built on the given list. Item clicks go straight to the caller's listener. The
 * content view consumes the touches it receives and closes the popup when a touch ends above the
 * list's top edge.
 */
package com.braravik.LearningCenter.studyTask.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyTask.data.HomeWorkQuestionsInfo;
import com.braravik.LearningCenter.studyTask.view.TopicListAdapter;

import java.util.List;

/**
 * 题目列表弹窗 - 在 PopupWindow 上直接添加 listView
 */
public class PopWinTopicListFromBottom extends PopupWindow {

	// 内容容器
	private View mTopicListContainer;

	/**
	 * 构造方法
     */
	public PopWinTopicListFromBottom(Activity context, List<HomeWorkQuestionsInfo> dataSource, AdapterView.OnItemClickListener itemsOnClick) {

		super(context);

		// 上下文管理
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载弹窗布局
		mTopicListContainer = mLayoutInflater.inflate(R.layout.popupwindow_topic_list, null);
		// Listview 控件
		ListView lvTopicList = (ListView) mTopicListContainer.findViewById(R.id.lv_pop_win_topic_list);
		// 数据适配器
		TopicListAdapter topicListAdapter = new TopicListAdapter(context,dataSource);
		// 适配器与ListView绑定
		lvTopicList.setAdapter(topicListAdapter);
		// 设置适配器的点击事件回调
		lvTopicList.setOnItemClickListener(itemsOnClick);
		// 设置视图，装载并使之生效
		this.setContentView(mTopicListContainer);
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
		// mTopicListContainer添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mTopicListContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The list's top edge is the boundary. With the list starting at y = 400, a touch
				// released at y = 100 falls in the area above the list and closes the popup, while
				// one released at y = 500 does not.
				int height = mTopicListContainer.findViewById(R.id.lv_pop_win_topic_list).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every event that reaches the content view, so only the
				// up event's position decides whether anything happens.
				return true;
			}
		});
	}
}
