/*
 * Adapts a mixed list of study items to one shared row layout, choosing how to fill each row by
 * the runtime type of its element. The three types are study tasks (split again by content type),
 * homework-note lessons and small-video lessons. Rows are reused through a ViewHolder kept in each
 * view's tag. Each branch fills the teacher or organization name, the title, the subject icon or
 * video thumbnail, a finished or unfinished status icon, and start and end dates shown as
 * month-day.
 */
package com.braravik.LearningCenter.studyTask.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyTask.data.HomeWorkNoteSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.SmallVideoSelectorLesson;
import com.braravik.LearningCenter.studyTask.data.StudyTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 列表数据适配器(传入不同的数据, 根据数据类型返回自己的视图)
 */
public class StudyTaskItemAdapter<T> extends BaseAdapter {

	/** 布局映射加载器 */
	private LayoutInflater inflater;
	/** 数据源 */
	private List<T> dataSource;
	/** 控件类 */
	private ViewHolder holder;

	/**
	 * 构造方法
	 */
	public StudyTaskItemAdapter(Context context, List<T> dataSource) {

		// A null context is rejected up front because the inflater comes from it. A null list is
		// accepted and treated as empty by getCount and getItem.
		if (context == null) {
			throw new IllegalArgumentException("Context must be not null");
		}
		inflater = LayoutInflater.from(context);
		this.dataSource = dataSource;
	}

	/**
	 * 每次刷新数据之后向缓冲区传递新数据
     */
	public void setData(List<T> dataSource) {
		// Swaps in the new list reference without copying it, then notifies the ListView so it
		// queries getCount and getView again.
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		int ret = 0;
		if (dataSource != null) {
			ret = dataSource.size();
		}
		return ret;
	}

	@Override
	public Object getItem(int position) {

		Object ret = null;
		if (dataSource != null) {
			ret = dataSource.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View ret;

		// 利用convertView降低内存消耗
		if (convertView != null) {
			ret = convertView;
		}else{
			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params without adding the row, because the ListView adds rows itself.
			ret = inflater.inflate(R.layout.item_study_task_detail, parent, false);
		}

		// 获取持有者
		holder = (ViewHolder)ret.getTag();
		//Holder句柄控件显示
		if (holder == null) {

			// A freshly inflated row has no tag yet, so its six widgets are looked up once here
			// and cached; recycled rows skip this lookup.
			holder = new ViewHolder();
			// 拿到当前的view，根据view来找到我们的控件
			holder.studyTaskIcon = (ImageView) ret.findViewById(R.id.iv_study_task_icon);
			holder.startTime = (TextView) ret.findViewById(R.id.tv_study_task_start_time);
			holder.endTime = (TextView) ret.findViewById(R.id.tv_study_task_end_time);
			holder.studyTaskName = (TextView) ret.findViewById(R.id.tv_study_task_name);
			holder.teacherName = (TextView) ret.findViewById(R.id.tv_study_task_teacher_name);
			holder.studyTaskStatus = (ImageView) ret.findViewById(R.id.iv_study_task_status);

			// 设置控件集到convertView
			ret.setTag(holder);

		}

		// Dates are formatted as year-month-day in the device's default time zone, then cut down
		// to the month and day parts.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// The list is read directly here; the ListView only asks for positions below getCount,
		// which is zero when the list is null.
		if(dataSource.get(position) instanceof StudyTask){

			StudyTask studyTask = (StudyTask) dataSource.get(position);

			if(studyTask != null){

				int contentType = studyTask.getContentType();
				// The status is read once for both branches. The note branch counts any non-zero
				// value as finished, but the video branch counts only 1. So a status of 2 shows a
				// finished note icon but an unfinished video icon.
				int status = studyTask.getStatus();
				// Content type 1 is drawn as a written-note task and 2 as a video task. Any other
				// value sets no name, title, icon or status, and only the dates below are filled.
				if(contentType ==1){

					// 给予控件赋值
					//达人名称
					String name = studyTask.getName();
					holder.teacherName.setText(name);
					//科目名称
					String learnTaskName = studyTask.getLearnTaskName();
					holder.studyTaskName.setText(learnTaskName);
					//学科图标(默认是语文,取不到科目id)
					holder.studyTaskIcon.setImageResource(R.drawable.icn_global_chinese3x);
					//默认状态是没有写书面笔记
					if(status != 0){
						// 完成 - 写完书面笔记
						holder.studyTaskStatus.setImageResource(R.drawable.icon_global_write_finished3x);
					}else{
						// 未完成 - 未写书面笔记
						holder.studyTaskStatus.setImageResource(R.drawable.icon_global_write_default3x);
					}

				}else if(contentType ==2){

					// A null or empty teacher name falls back to a fixed organization label, so
					// this branch never leaves the name field blank.
					String teacher_name = studyTask.getTeacher_name();
					if(teacher_name != null){
						if(teacher_name.equals("")){
							holder.teacherName.setText("示例机构");
						}else{
							holder.teacherName.setText(teacher_name);
						}
					}else{
						holder.teacherName.setText("示例机构");
					}
					//科目名称
					String title = studyTask.getTitle();
					holder.studyTaskName.setText(title);

					if(status ==1){
						// 完成状态(看完视频)
						holder.studyTaskStatus.setImageResource(R.drawable.icon_global_play_finished3x);
					}else{
						// 未完成状态
						holder.studyTaskStatus.setImageResource(R.drawable.icon_global_play_default3x);
					}

					//视频随堂小图片
					ImageLoader imageLoader = ImageLoader.getInstance();
					String video_image = studyTask.getVideo_image();
					// The thumbnail URL is handed to the shared ImageLoader only when it is
					// non-null and non-empty.
					if(video_image !=null){
						if(!video_image.equals("")){
							imageLoader.displayImage(video_image,holder.studyTaskIcon);
						}
					}
				}

				// 开始时间
				long startTime = studyTask.getStartTime();
				// The start time is treated as milliseconds since the epoch. Its yyyy-MM-dd text
				// splits on '-' into three parts, and indexes 1 and 2 give month and day, so the
				// row shows MM-dd.
				Date date = new Date(startTime);
				String strStartTime = format.format(date);
				String[] splitStartTime = strStartTime.split("-");
				holder.startTime.setText(splitStartTime[1] + "-" + splitStartTime[2]);

				// 结束时间
				long endTime = studyTask.getEndTime();
				// The end time goes through the same format-and-split steps and is shown as MM-dd.
				Date date1 = new Date(endTime);
				String strEndTime = format.format(date1);
				String[] splitEndTime = strEndTime.split("-");
				holder.endTime.setText(splitEndTime[1] + "-" + splitEndTime[2]);
			}
		}else if(dataSource.get(position) instanceof HomeWorkNoteSelectorLesson){
			HomeWorkNoteSelectorLesson homeWorkNoteSelectorLesson = (HomeWorkNoteSelectorLesson) dataSource.get(position);
			// This branch always shows the default subject icon and, like content type 1, counts
			// any non-zero status as finished.
			if(homeWorkNoteSelectorLesson != null){

				//学科图标(默认是语文,取不到科目id)
				holder.studyTaskIcon.setImageResource(R.drawable.icn_global_chinese3x);
				//达人名称
				String name = homeWorkNoteSelectorLesson.getName();
				holder.teacherName.setText(name);
				//科目名称
				String learnTaskName = homeWorkNoteSelectorLesson.getLearnTaskName();
				holder.studyTaskName.setText(learnTaskName);

				int status = homeWorkNoteSelectorLesson.getStatus();
				if(status != 0){
					// 完成 - 写完书面笔记
					holder.studyTaskStatus.setImageResource(R.drawable.icon_global_write_finished3x);
				}else{
					// 未完成 - 未写书面笔记
					holder.studyTaskStatus.setImageResource(R.drawable.icon_global_write_default3x);
				}

				// 开始时间
				long startTime = homeWorkNoteSelectorLesson.getStartTime();
				Date date = new Date(startTime);
				String strStartTime = format.format(date);
				String[] splitStartTime = strStartTime.split("-");
				holder.startTime.setText(splitStartTime[1] + "-" + splitStartTime[2]);

				// 结束时间
				long endTime = homeWorkNoteSelectorLesson.getEndTime();
				Date date1 = new Date(endTime);
				String strEndTime = format.format(date1);
				String[] splitEndTime = strEndTime.split("-");
				holder.endTime.setText(splitEndTime[1] + "-" + splitEndTime[2]);
			}
		}else if(dataSource.get(position) instanceof SmallVideoSelectorLesson){

			SmallVideoSelectorLesson smallVideoSelectorLesson = (SmallVideoSelectorLesson) dataSource.get(position);
			if(smallVideoSelectorLesson != null){

				//达人名称
				String teacher_name = smallVideoSelectorLesson.getTeacher_name();
				// The same rules as content type 2 apply: a null or empty teacher name shows the
				// fixed label, and only status 1 counts as finished.
				if(teacher_name != null){
					if(teacher_name.equals("")){
						holder.teacherName.setText("示例机构");
					}else{
						holder.teacherName.setText(teacher_name);
					}
				}else{
					holder.teacherName.setText("示例机构");
				}
				//课程名称
				String title = smallVideoSelectorLesson.getTitle();
				holder.studyTaskName.setText(title);

				int status = smallVideoSelectorLesson.getStatus();
				if(status ==1){
					// 完成状态(看完视频)
					holder.studyTaskStatus.setImageResource(R.drawable.icon_global_play_finished3x);
				}else{
					// 未完成状态
					holder.studyTaskStatus.setImageResource(R.drawable.icon_global_play_default3x);
				}

				//视频随堂小图片
				ImageLoader imageLoader = ImageLoader.getInstance();
				String video_image = smallVideoSelectorLesson.getVideo_image();
				if(video_image !=null){
					if(!video_image.equals("")){
						imageLoader.displayImage(video_image,holder.studyTaskIcon);
					}
				}

				// 开始时间
				long startTime = smallVideoSelectorLesson.getStartTime();
				Date date = new Date(startTime);
				String strStartTime = format.format(date);
				String[] splitStartTime = strStartTime.split("-");
				holder.startTime.setText(splitStartTime[1] + "-" + splitStartTime[2]);

				// 结束时间
				long endTime = smallVideoSelectorLesson.getEndTime();
				Date date1 = new Date(endTime);
				String strEndTime = format.format(date1);
				String[] splitEndTime = strEndTime.split("-");
				holder.endTime.setText(splitEndTime[1] + "-" + splitEndTime[2]);
			}
		}
		// The holder field is only a scratch reference and is reassigned on every call.
		return ret;
	}

	/**
	 * 控件管理
	 */
	private static class ViewHolder {

		/** 开始时间 */
		private TextView startTime;
		/** 结束时间 */
		private TextView endTime;
		/** 学习任务图标 */
		private ImageView studyTaskIcon;
		/** 学习任务状态 */
		private ImageView studyTaskStatus;
		/** 学习任务名称 */
		private TextView studyTaskName;
		/** 学习教师 */
		private TextView teacherName;

	}
}
