/*
 * List adapter that draws chat messages as rows, each with a head image and a WebView showing the
 * message as a styled bubble. Rows are split into two view types by comparing the message's user
 * id with the logged-in account's userId, read once in the constructor. Type 0 uses the student
 * layout with right alignment and type 0 is for the user's own messages; type 1 uses the teacher
 * layout with left alignment. getView reuses row views through ViewHolder but puts a new WebView
 * in the row on every bind. It then loads HTML from ChatUtils unless isScroll is set.
 */
package com.braravik.LearningCenter.assistStudy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.assistStudy.data.Message;
import com.braravik.LearningCenter.assistStudy.support.ChatUtils;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.view.WebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * While true, getView leaves the new WebView empty, so rows bound during that time show no
     * content until they are bound again.
     */
    private boolean isScroll;

    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    public boolean getIsScroll() {
        return this.isScroll;
    }

    private class ViewHolder {
        private ImageView head;
        private WebView content;
        private RelativeLayout layout;

        /**
         * Only the head image and the container are looked up; content starts null and getView
         * creates it.
         */
        public ViewHolder(View view) {
            this.head = (ImageView) view.findViewById(R.id.chat_head);
            this.layout = (RelativeLayout) view.findViewById(R.id.chat_layout);
        }
    }

    private List<Message> messages;
    private Context context;
    private int userId;

    public ChatMessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
        // The account's "userId" entry is parsed through toString. A missing entry or a
        // non-numeric value makes the constructor throw.
        userId = Integer.valueOf(DataManagerFactory.localManager().getAccount().get("userId").toString());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns. ListView then hands a convertView only
        // to a row of the same type, so the inflated layout always fits the message side.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with account userId 42, a message from user 42 gives type 0 and one from
        // user 7 gives type 1.
        return userId == getItem(position).getUserId() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.review_notes_chat_item_stu,
                        null);
            } else {
                convertView = inflater.inflate(R.layout.review_notes_chat_item_tea,
                        null);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message message = getItem(position);
        // For a reused row, the old WebView is taken off the container, emptied, destroyed and
        // dropped. removeAllViews clears every child of chat_layout, not only the WebView.
        if (holder.content != null) {
            if (holder.layout.getChildCount() > 0) {
                holder.layout.removeAllViews();
            }
            holder.content.removeAllViews();
            holder.content.destroy();
            holder.content = null;
        }
        if (holder.content == null) {
            holder.content = new WebView(context);
            // The width fills the container and the height comes from the message's stored height,
            // so each bind sizes the view to its own message.
            holder.content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, message.getHeight()));
            // Colour 0 is fully transparent, so only the bubble drawn by the page's CSS shows.
            holder.content.setBackgroundColor(0);
            holder.layout.addView(holder.content);
        }

        if (getItemViewType(position) == 0) {
            // Own messages use the user's stored headImageUrl through ImageLoader, falling back to
            // the default student image.
            if (DataManagerFactory.localManager().getUser().get("headImageUrl") != null) {
                ImageLoader.getInstance().displayImage(DataManagerFactory.localManager().getUser().get("headImageUrl").toString(), holder.head);
            } else {
                holder.head.setImageResource(R.drawable.headshot_msg_stu3x);
            }

        } else {
            holder.head.setImageResource(R.drawable.headshot_msg_tea3x);
        }
        if (!isScroll) {
            String alignType;

            if (getItemViewType(position) == 0) {
                alignType = "alignRight";
            } else {
                alignType = "alignLeft";
            }
            // Emoticon images are replaced before wrapping, so the img check in the page script
            // only sees real images.
            String htmlWithStyle = ChatUtils.chatForH5(ChatUtils.getHtmlWithoutFace(message.getContent()), alignType);
            holder.content.loadDataWithBaseURL(null, htmlWithStyle, "text/html", "utf-8", null);
        }

        return convertView;
    }
}
