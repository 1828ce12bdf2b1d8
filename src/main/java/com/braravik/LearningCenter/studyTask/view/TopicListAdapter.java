/*
 * Adapts homework question records to rows that show a question number starting at 1, an answered
 * label, a right or wrong icon once checked, and a mark icon. Each getView call inflates a new row
 * and looks up its widgets, ignoring convertView, so no state from an earlier row carries over.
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
import com.braravik.LearningCenter.studyTask.data.HomeWorkQuestionsInfo;

import java.util.List;

/**
 * 题目列表数据适配器
 */
public class TopicListAdapter extends BaseAdapter {

    /** 布局映射加载器 */
    private LayoutInflater inflater;
    /** 数据源 */
    private List<HomeWorkQuestionsInfo> dataSource;
    private Context context;

    public TopicListAdapter(Context context, List<HomeWorkQuestionsInfo> dataSource){

        // A null context is rejected; a null list is treated as empty by getCount and getItem.
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }
        inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        this.context = context;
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

        // 加载list_item
        View view = inflater.inflate(R.layout.item_topic_list_detail, parent, false);

        // 视图持有者(缓存控件)
        final ViewHolder holder = new ViewHolder();
        // The row is new on every call, so the holder only groups the lookups for this call and is
        // never stored in a tag.
        holder.topicNum = (TextView)view.findViewById(R.id.tv_topic_list_detail_topic_num);
        holder.respondStatus = (TextView)view.findViewById(R.id.tv_topic_list_detail_topic_is_respond);
        holder.rightOrWrong = (ImageView)view.findViewById(R.id.iv_topic_list_detail_topic_is_right);
        holder.isMark = (ImageView)view.findViewById(R.id.iv_topic_list_detail_topic_is_mark);

        // 获取单个数据源
        HomeWorkQuestionsInfo homeWorkQuestionsInfo = dataSource.get(position);

        // 题号显示题目的position + 1
        holder.topicNum.setText(String.valueOf(position+1));

        // 根据标记状态控制标记图标显示
        int markStatus = homeWorkQuestionsInfo.getMarkStatus();
        // Mark status 1 shows the active tag icon, and 0 hides the icon with GONE so it takes no
        // space. Other values keep the layout's default image and visibility.
        if (markStatus ==1){
            // 标记状态为 1
            holder.isMark.setImageResource(R.drawable.btn_ic_ques_tag_active2x);
        }else if(markStatus == 0){
            // 标记状态为 0，显示不可见(false -> View.GONE)
            holder.isMark.setVisibility(View.GONE);
        }

        int checkStatus = homeWorkQuestionsInfo.getCheckStatus();
        // Only a checked question, with checkStatus 1, gets a verdict icon; then status 0 means
        // wrong and 1 means right. Any other checkStatus or status keeps the icon from the layout.
        if (checkStatus ==1){
            // 检查过了(0 => 表示错，1 => 表示对)
            int status = homeWorkQuestionsInfo.getStatus();
            if (status ==0){
                holder.rightOrWrong.setImageResource(R.drawable.ic_check_wrong2x);
            }else if (status ==1){
                holder.rightOrWrong.setImageResource(R.drawable.ic_check_right2x);
            }
        }
        // 作答状态
        String answer = homeWorkQuestionsInfo.getAnswer();
        // A non-null, non-empty answer sets the answered label; otherwise the text stays as the
        // row layout defines it.
        if(answer != null){
            if (!answer.equals("")){
                // 已作答
                holder.respondStatus.setText("已答");
            }
        }

        return view;
    }

    // 视图持有者类
    private static class ViewHolder{
        private TextView topicNum;
        private TextView respondStatus;
        private ImageView rightOrWrong;
        private ImageView isMark;
    }
}
