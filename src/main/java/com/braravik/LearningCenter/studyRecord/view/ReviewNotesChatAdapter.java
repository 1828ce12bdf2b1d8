/*
 * Renders the chat records of a practice quiz as a list of two row kinds. Rows whose userId equals
 * the signed-in account are the student's and are drawn right-aligned. All other rows are the
 * teacher's and are drawn left-aligned. Each row holds a freshly made WebView that loads the
 * message as HTML built by ChatUtils, sized to the record's height. The view type count of 2 lets
 * the ListView recycle a row only into a row of the same kind.
 */
package com.braravik.LearningCenter.studyRecord.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.assistStudy.support.ChatUtils;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.view.WebView;
import com.braravik.LearningCenter.studyRecord.data.LessonQuizDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @desc :复习笔记的聊天记录显示
 */
public class ReviewNotesChatAdapter extends BaseAdapter {
    private Context context;
    private List<LessonQuizDetail.AppChatRecordsEntity> entities;
    /**
     * Read once in the constructor as a String, so a later change of account does not affect an
     * adapter that already exists.
     */
    private String userId;

    public ReviewNotesChatAdapter(Context context, List<LessonQuizDetail.AppChatRecordsEntity> entities) {
        this.context = context;
        userId = DataManagerFactory.localManager().getAccount().get("userId").toString();
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // The list is not null-checked, so the adapter must be given a non-null list.
        return entities.size();
    }

    @Override
    public LessonQuizDetail.AppChatRecordsEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, account userId "42": a record with userId 42 gives 0, the student layout,
        // and userId 7 gives 1, the teacher layout. Integer.valueOf throws NumberFormatException
        // if the stored account id is not numeric.
        return Integer.valueOf(userId)==getItem(position).getUserId()?0:1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (getItemViewType(position)==0) {
                // Inflating with a null parent means the root layout parameters from the XML are
                // not applied to the row.
                convertView = inflater.inflate(R.layout.review_notes_chat_item_stu, null);
            } else {
                convertView = inflater.inflate(R.layout.review_notes_chat_item_tea, null);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LessonQuizDetail.AppChatRecordsEntity message = getItem(position);
        // A new WebView is built on every bind, even for recycled rows. removeAllViews below drops
        // the previous one, so each row's layout holds exactly one.
        holder.content = new WebView(context);
        // Width fills the parent, and the height is the record's height in pixels.
        holder.content.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, message.getHeight()));
        holder.content.setBackgroundColor(Color.TRANSPARENT);
        holder.layout.removeAllViews();
        holder.layout.addView(holder.content);
        if (getItemViewType(position)==0) {
            // The user's head image is used when present. Otherwise the student default drawable
            // is shown.
            if(DataManagerFactory.localManager().getUser().get("headImageUrl")!=null) {
                ImageLoader.getInstance().displayImage(DataManagerFactory.localManager().getUser().get("headImageUrl").toString(), holder.head);
            }else{
                holder.head.setImageResource(R.drawable.headshot_msg_stu3x);
            }
        } else {
            holder.head.setImageResource(R.drawable.headshot_msg_tea3x);
        }
        String alignStr = getItemViewType(position)==0?"alignRight":"alignLeft";
        // The content first goes through ChatUtils.getHtmlWithoutFace and is then wrapped by
        // chatForH5 with the alignment. It loads with no base URL, as UTF-8 HTML.
        holder.content.loadDataWithBaseURL(null, ChatUtils.chatForH5(ChatUtils.getHtmlWithoutFace(message.getContent()),alignStr) , "text/html", "utf-8", null);

        return convertView;
    }

    private class ViewHolder {
        private  ImageView head;
        private  WebView content;
        private  RelativeLayout layout;

        public ViewHolder(View convertView) {
            head = (ImageView) convertView.findViewById(R.id.chat_head);
            layout = (RelativeLayout) convertView.findViewById(R.id.chat_layout);
        }
    }
}
