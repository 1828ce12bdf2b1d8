/*
 * Binds message items to recycled rows of item_message_center, showing the content, the creation
 * time and an unread dot. The message list, the parallel selection list and the edit flag are
 * separate pieces of state, and each setter replaces one of them and redraws. Both lists are kept
 * by reference, not copied, so the caller must keep selectStates aligned by index with messages.
 */
package com.braravik.LearningCenter.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.user.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表; 编辑模式下每行显示选择框, selectStates 第 i 项为 1 表示第 i 条被选中; 未读消息显示红点
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MessageInfo> messages = new ArrayList<>();
    private List<Integer> selectStates = new ArrayList<>();
    private boolean editMode;

    public MessageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setSelectStates(List<Integer> selectStates) {
        this.selectStates = selectStates;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public MessageInfo getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when messages are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_center, parent, false);
        }
        ImageView selectView = (ImageView) convertView.findViewById(R.id.iv_message_select);
        ImageView unreadDot = (ImageView) convertView.findViewById(R.id.iv_message_unread_dot);
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_message_content);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_message_time);

        MessageInfo message = messages.get(position);
        contentView.setText(message.getContent());
        timeView.setText(message.getCreateTime());
        // INVISIBLE keeps the dot's space in the row, while the select box below uses GONE and
        // gives up its space outside edit mode.
        unreadDot.setVisibility(message.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);

        selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The size check treats missing entries as unselected: with three messages and
        // selectStates [0, 1], row 2 has no entry and shows the unselected image.
        boolean selected = position < selectStates.size() && selectStates.get(position) == 1;
        selectView.setImageResource(selected ? R.drawable.user_message_selected : R.drawable.user_message_unselected);
        return convertView;
    }
}
