/*
 * Adapts a list of subject entries, of either of two subject types, to single-text rows whose look
 * follows a boolean array owned by the caller. A true entry gets the selected background and blue
 * text; a false entry gets no background and grey text. The array is held by reference, so the
 * caller can flip entries and have the list redraw to move the highlight.
 */
package com.braravik.LearningCenter.studyTask.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyTask.data.SVSubjectSource;
import com.braravik.LearningCenter.studyTask.data.SubjectSource;

import java.util.List;

/**
 * 列表数据适配器加载科目项(传入不同的数据, 根据数据类型返回自己的视图)
 */
public class SubjectItemAdapter<T> extends BaseAdapter {

    /** 布局映射加载器 */
    private LayoutInflater inflater;
    /** 数据源 */
    private List<T> dataSource;
    /** 控件类 */
    private ViewHolder holder;
    /** 上下文 */
    private Context ctx;
    /** 选项 */
    private boolean[] itemSelect;

    /**
     * 构造方法
     * @param selectData 控制ListView点击事件的数组状态集合
     */
    public SubjectItemAdapter(Context context, List<T> dataSource, boolean[] selectData) {

        // Only the context is checked. selectData needs at least as many entries as dataSource,
        // because getView indexes it by position.
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }
        inflater = LayoutInflater.from(context);
        ctx = context;
        itemSelect = selectData;
        this.dataSource = dataSource;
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
            ret = inflater.inflate(R.layout.item_subject_detail, parent, false);
        }

        // 获取持有者
        holder = (ViewHolder)ret.getTag();
        //Holder句柄控件显示
        if (holder == null) {

            holder = new ViewHolder();
            // 拿到当前的view，根据view来找到我们的控件
            holder.subjectName = (TextView) ret.findViewById(R.id.tv_item_subject_name);

            // 设置控件集到convertView
            ret.setTag(holder);

        }

        // Both branches set the background and the text color, so a recycled row never keeps the
        // previous row's highlight. With a selection of {false, true}, row 1 is drawn highlighted
        // and row 0 plain.
        if (itemSelect[position]){
            holder.subjectName.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_screen_selected2x));
            holder.subjectName.setTextColor(Color.parseColor("#3498db"));
        }else{
            holder.subjectName.setBackgroundDrawable(null);
            holder.subjectName.setTextColor(Color.parseColor("#676767"));
        }

        // 给予控件赋值
        if(dataSource.get(position) instanceof SubjectSource){
            // Only SubjectSource and SVSubjectSource elements set the name text; any other element
            // leaves the text already on the row.
            holder.subjectName.setText(((SubjectSource) dataSource.get(position)).getSubjectName());
        }else if(dataSource.get(position) instanceof SVSubjectSource){
            holder.subjectName.setText(((SVSubjectSource) dataSource.get(position)).getSubjectName());
        }

        return ret;
    }

    /**
     * 控件管理
     */
    private static class ViewHolder {

        /** 科目 */
        private TextView subjectName;
    }
}
