/*
 * Shows subject names from a list the caller hands in. The adapter keeps that list by reference,
 * and a recycled row view only has its name text reset.
 */
package com.braravik.LearningCenter.errorBook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.data.WrongBookSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本科目列表, 行的顺序与 setSubjects 传入的列表一致.
 */
public class WrongBookSubjectAdapter extends BaseAdapter {

    private Context context;
    private List<WrongBookSubject> subjects = new ArrayList<>();

    public WrongBookSubjectAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held by reference, not copied, and must not be null because getCount calls
     * size() on it.
     */
    public void setSubjects(List<WrongBookSubject> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public WrongBookSubject getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_book_subject, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_wrong_book_subject_name);
        tvName.setText(getItem(position).getSubjectName());
        return convertView;
    }
}
