/*
 * Shows a list of subject names as a single-text-view row each and highlights the rows flagged in
 * a boolean array that the caller passes in. The array is kept as the same reference, not copied.
 * A caller can change the highlight by setting its entries and calling notifyDataSetChanged. Row
 * views are recycled through a tag-stored holder.
 */
package com.braravik.LearningCenter.studyRecord.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyRecord.data.ReviewSubjectSource;

import java.util.List;

public class ReviewSubjectItemAdapter<T> extends BaseAdapter {
    private List<ReviewSubjectSource> dataSource;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * This single field is reassigned on every getView call rather than being kept per row. Each
     * row's own holder lives in that row's tag.
     */
    private ViewHolder holder;

    /**
     * Indexed by list position, so it must be at least as long as dataSource, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] itemSelect;

    public ReviewSubjectItemAdapter(Context context, List<ReviewSubjectSource> dataSource, boolean[] selectData) {
        if (null == context) {
            throw new IllegalArgumentException("Context must be not null");
        }
        this.inflater = LayoutInflater.from(context);
        ctx = context;
        this.itemSelect = selectData;
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        int ret = 0;
        if (null != dataSource) {
            ret = dataSource.size();
        }

        return ret;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        if (null != dataSource) {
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
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = inflater.inflate(R.layout.item_subject_detail, parent, false);
        }

        // A recycled row already carries its holder in the tag, and a freshly inflated row gets
        // one here.
        holder = (ViewHolder) ret.getTag();
        if (null == holder) {
            holder = new ViewHolder();
            holder.subjectName = (TextView) ret.findViewById(R.id.tv_item_subject_name);
            ret.setTag(holder);
        }

        // Selected rows get the selected background and the highlight text color. Unselected rows
        // clear the background and use the plain color, which resets any styling left on a
        // recycled row.
        if (itemSelect[position]) {
            holder.subjectName.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_screen_selected2x));
            holder.subjectName.setTextColor(Color.parseColor("#3498db"));
        } else {
            holder.subjectName.setBackgroundDrawable(null);
            holder.subjectName.setTextColor(Color.parseColor("#676767"));
        }

        holder.subjectName.setText(dataSource.get(position).getSubjectOrCurrPlanName());

        return ret;
    }

    private static class ViewHolder {
        private TextView subjectName;
    }
}
