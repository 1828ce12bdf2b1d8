/*
 * A drop-down grid of subjects. The constructor inflates the layout and fills a GridView from a
 * copy of the given list. On a click it posts a new CourseAndRecordSubjectSource to the default
 * EventBus, carrying the picked subject and the opening tab's type, then closes itself.
 */
package com.braravik.LearningCenter.classroom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.classroom.data.CourseAndRecordSubjectSource;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 学科筛选弹窗: 列出打开时已有的学科, 点选后经 EventBus 发出 CourseAndRecordSubjectSource
 * (fromFragmentType = 打开它的页签 1 课程 / 2 记录, allSubIsClick = true 表示弹窗里做了选择).
 */
public class SubjectFilterPopup extends PopupWindow {

    public SubjectFilterPopup(Context context, List<CourseAndRecordSubjectSource> subjectList, final int fromFragmentType) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_subject_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the popup is focusable and has a background set, touches outside it and the back
        // key dismiss it; ColorDrawable(0) is fully transparent.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        // The list is copied so that click positions keep matching the rows even if the caller's
        // list changes while the popup is open.
        final List<CourseAndRecordSubjectSource> subjects = new ArrayList<>(subjectList);
        GridView gridView = (GridView) getContentView().findViewById(R.id.gv_subject_filter);
        gridView.setAdapter(new ArrayAdapter<CourseAndRecordSubjectSource>(context, R.layout.item_subject_filter,
                R.id.tv_subject_filter_name, subjects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills the text from toString(); the next line overwrites it
                // with the subject name.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.tv_subject_filter_name))
                        .setText(getItem(position).getSubjectOrCurrPlanName());
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseAndRecordSubjectSource picked = subjects.get(position);
                // A new object is posted so the entries in the caller's list are not changed.
                CourseAndRecordSubjectSource event = new CourseAndRecordSubjectSource();
                event.setFromFragmentType(fromFragmentType);
                event.setAllSubIsClick(true);
                event.setSubjectId(picked.getSubjectId());
                event.setSubjectOrCurrPlanName(picked.getSubjectOrCurrPlanName());
                EventBus.getDefault().post(event);
                // Closes the popup after posting, so one pick sends exactly one event.
                dismiss();
            }
        });
    }
}
