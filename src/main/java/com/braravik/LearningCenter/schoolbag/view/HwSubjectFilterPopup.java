/*
 * A full-screen popup that shows a grid of homework subjects and records the tapped subject in
 * NewSchoolBagFragment's static fields before closing. The subject list is copied once, so later
 * changes to the caller's list do not reach the grid. The adapter reads selectedSubjectId on every
 * getView, so the highlight always reflects the static field at drawing time. Tapping the shaded
 * outside area only dismisses the popup and leaves the static fields untouched.
 */
package com.braravik.LearningCenter.schoolbag.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.NewSchoolBagFragment;
import com.braravik.LearningCenter.schoolbag.data.NewHWSubjectSource;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业学科筛选: 点选一个学科后写入 NewSchoolBagFragment.selectedSubjectId (学科ID, null 为全部) 和
 * subjectFiltered, 发出所选的 NewHWSubjectSource 事件 (作业列表据此重新加载) 并关闭.
 * 显示打开时列表中已有的学科.
 */
public class HwSubjectFilterPopup extends PopupWindow {

    private Context context;
    private List<NewHWSubjectSource> subjects;

    public HwSubjectFilterPopup(Context context, List<NewHWSubjectSource> subjects) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_hw_subject_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        // The copy keeps the positions used by the click handler in step with what the adapter
        // draws.
        this.subjects = new ArrayList<>(subjects);
        GridView gridView = (GridView) getContentView().findViewById(R.id.gv_hw_filter_subject);
        gridView.setAdapter(new SubjectAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewHWSubjectSource subject = HwSubjectFilterPopup.this.subjects.get(position);
                // A subject whose id is null stands for all subjects, so subjectFiltered becomes
                // false for it and true for any concrete id.
                NewSchoolBagFragment.selectedSubjectId = subject.getSubject_id();
                NewSchoolBagFragment.subjectFiltered = subject.getSubject_id() != null;
                // The fields are written and the popup is dismissed before the event is posted, so
                // a subscriber that reloads the list reads the new selectedSubjectId.
                dismiss();
                EventBus.getDefault().post(subject);
            }
        });
        // 点击网格以外的阴影处关闭
        getContentView().findViewById(R.id.view_hw_filter_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Null-aware Integer equality: two nulls match (the all-subjects entry), null never matches a
     * number, and otherwise values are compared with equals instead of == on boxed Integers.
     */
    private static boolean same(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    private class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position; the click handler indexes by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused views have their text and selected state reset for each position, so a stale
            // highlight cannot carry over to another row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hw_filter_subject, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_hw_filter_subject_name);
            NewHWSubjectSource subject = subjects.get(position);
            name.setText(subject.getSubject_name());
            // 当前所选的学科高亮
            name.setSelected(same(subject.getSubject_id(), NewSchoolBagFragment.selectedSubjectId));
            return convertView;
        }
    }
}
