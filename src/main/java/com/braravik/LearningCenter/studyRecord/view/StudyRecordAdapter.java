/*
 * Lists past lesson plans for review, showing each plan's image, teacher, plan and version name,
 * and a start time cut down to month, day and time. At most one row is expanded at a time:
 * selectedPosition holds its index, and the more icon toggles it. The expanded row shows three
 * actions: switching MainActivity to the study-task tab, opening CommentsActivity with the plan,
 * and pushing ReviewNotesActivity with the plan. The context must be a MainActivity for the
 * homework action and an AbstractActivity for the notes action.
 */
package com.braravik.LearningCenter.studyRecord.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.MainActivity;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.studyRecord.CommentsActivity;
import com.braravik.LearningCenter.studyRecord.ReviewNotesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的学习-复习笔记ListView适配器
 */
public class StudyRecordAdapter extends BaseAdapter {

private List<LessonPlan> dataSource;
private LayoutInflater inflater;
private Context context;
/**
 * -1 means no row is expanded.
 */
private int selectedPosition = -1;

public StudyRecordAdapter(Context context, List<LessonPlan> dataSource) {
    if (null == context) {
        throw new IllegalArgumentException("Context must be not null");
    }
    this.inflater = LayoutInflater.from(context);
    
    this.dataSource = dataSource;
    this.context = context;
}

/**
 * Replacing the data clears the expansion, so an old index cannot open a row in the new list.
 */
public void setData(List<LessonPlan> dataSource) {
    this.dataSource = dataSource;
    selectedPosition = -1;
    notifyDataSetChanged();
}

@Override
public int getCount() {
    int ret = 0;
    if (null != this.dataSource) {
        ret = this.dataSource.size();
    }
    return ret;
}

@Override
public Object getItem(int position) {
    Object ret = null;
    if (null != this.dataSource) {
        ret = this.dataSource.get(position);
    }
    return ret;
}

/**
 * Redraws every row so the previously expanded row collapses and the new one expands.
 */
public void setSelectedPosition(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
}

@Override
public long getItemId(int position) {
    return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    View ret;
    if (null != convertView) {
        ret = convertView;
    } else {
        ret = this.inflater.inflate(R.layout.item_study_record_review_details, parent, false);
    }

    // A recycled row already carries its holder in the tag, so the findViewById lookups run only
    // when a row is first inflated.
    ViewHolder holder = (ViewHolder) ret.getTag();
    if (null == holder) {
        holder = new ViewHolder();
        holder.studyRecordIcon = (ImageView) ret.findViewById(R.id.iv_study_record_review_icon);
        holder.startTime = (TextView) ret.findViewById(R.id.tv_study_record_review_start_time);
        holder.studyRecordName = (TextView) ret.findViewById(R.id.tv_study_record_review_name);
        holder.teacherName = (TextView) ret.findViewById(R.id.tv_study_record_review_teacher_name);
        holder.moreIcon = (ImageView) ret.findViewById(R.id.iv_study_record_review_more);
        holder.rlMore = (RelativeLayout) ret.findViewById(R.id.rl_study_record_review_more_operate_container);
        holder.line = ret.findViewById(R.id.study_record_review_line);
        holder.doHomeWork = (TextView) ret.findViewById(R.id.tv_study_record_review_homework_respondence);
        holder.checkComments = (TextView) ret.findViewById(R.id.tv_study_record_review_check_comment);
        holder.reviewLecture = (TextView) ret.findViewById(R.id.tv_study_record_review_teach_notes);

        ret.setTag(holder);
    }

    final LessonPlan lessonPlan = dataSource.get(position);

    // Listeners are rebound on every bind because a recycled row would otherwise keep the position
    // and plan of the item it showed before.
    setListener(holder, position, lessonPlan);
    if (null != lessonPlan) {
        String imgUrl = lessonPlan.getImageUrl();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imgUrl, holder.studyRecordIcon);
        String teacherName = lessonPlan.getTeacherName();
        holder.teacherName.setText(teacherName);

        String preChapterName = lessonPlan.getCurrPlanName();
        String chapterName = lessonPlan.getVersionName();
        // String concatenation turns a null name into the text "null".
        holder.studyRecordName.setText(preChapterName + "," + chapterName);

        String startTime = lessonPlan.getPlanStartTime();
        // Expects "YYYY-MM-DD hh:mm" and shows "MM-DD,hh:mm", for example "YYYY-MM-DD hh:mm"
        // becomes "MM-DD,hh:mm". A time without a space, or a date without two dashes, throws
        // ArrayIndexOutOfBoundsException, and a null time throws NullPointerException.
        String[] times = startTime.split(" ");
        String[] monAndDay = times[0].split("-");
        String intercept = monAndDay[1] + "-" + monAndDay[2] + "," + times[1];
        holder.startTime.setText(intercept);

        // Only the selected row shows the action panel and hides its divider line. Every other row
        // does the reverse, which resets recycled rows.
        if (selectedPosition == position) {
            holder.rlMore.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.rlMore.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    return ret;
}

private void setListener(ViewHolder holder, final int position, final LessonPlan lessonPlan) {
    holder.moreIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the already expanded row collapses it. Clicking any other row expands that
            // row, which also collapses the previous one.
            if (position == selectedPosition) {
                setSelectedPosition(-1);
            } else {
                setSelectedPosition(position);
            }
        }
    });
    holder.doHomeWork.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast throws ClassCastException unless the adapter was built with a MainActivity.
            // Checking the tab button keeps it in step with the fragment just switched to.
            MainActivity mainActivity = ((MainActivity) context);
            mainActivity.switchFragment(R.id.action_study_task);
            mainActivity.getBtn_studyTask().setChecked(true);
        }
    });
    holder.checkComments.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plan travels as an extra under the key "lessonPlan".
            Intent toComments = new Intent(context, CommentsActivity.class);
            toComments.putExtra("lessonPlan",lessonPlan);
            context.startActivity(toComments);
        }
    });
    // The cast requires the context to be an AbstractActivity. The plan is handed to pushActivity
    // together with the target class.
    holder.reviewLecture.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //复习笔记
            ((AbstractActivity) context).pushActivity(
                    ReviewNotesActivity.class,lessonPlan);
        }
    });
    
}

private static class ViewHolder {
    private ImageView studyRecordIcon;
    private TextView startTime;
    private TextView studyRecordName;
    private TextView teacherName;
    private ImageView moreIcon;
    private RelativeLayout rlMore;
    private TextView doHomeWork;
    private TextView checkComments;
    private TextView reviewLecture;
    private View line;
}

}
