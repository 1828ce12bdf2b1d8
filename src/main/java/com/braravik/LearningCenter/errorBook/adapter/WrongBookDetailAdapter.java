/*
 * Lists wrong questions. Each row holds a WebView that shows the question's HTML at a stored pixel
 * height, plus an add date and a star rating for difficulty. A ViewHolder kept on the row view
 * remembers the HTML it last loaded, so a recycled row reloads only when its content differs.
 * RowLayout intercepts every touch, keeping touches away from its children.
 */
package com.braravik.LearningCenter.errorBook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.view.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 错题列表: 每行用剪切好的题目 html (questionClip) 与高度 (clipHeight, px) 显示题目, 下方为日期与难度.
 */
public class WrongBookDetailAdapter extends BaseAdapter {

    private Context context;
    private List<WrongBookDetail> details;

    public WrongBookDetailAdapter(Context context, List<WrongBookDetail> details) {
        this.context = context;
        // A null list is replaced with an empty one so that getCount never sees null.
        this.details = details != null ? details : new ArrayList<WrongBookDetail>();
    }

    public void setDetails(List<WrongBookDetail> details) {
        // A null argument keeps the current rows but still refreshes the list.
        if (details != null) {
            this.details = details;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public WrongBookDetail getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_book_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WrongBookDetail detail = getItem(position);

        // A clip height of 0 or less falls back to WRAP_CONTENT, so the WebView sizes itself to
        // its content.
        int height = detail.getClipHeight() > 0 ? detail.getClipHeight() : LinearLayout.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = holder.question.getLayoutParams();
        // Layout params are reassigned only when the height differs, which avoids a new layout
        // request for rows that already match.
        if (params.height != height) {
            params.height = height;
            holder.question.setLayoutParams(params);
        }
        // Falls back from the clipped HTML to the full question, and then to an empty page.
        String clip = detail.getQuestionClip() != null ? detail.getQuestionClip() : detail.getQuestion();
        if (clip == null) {
            clip = "";
        }
        // Reloading a WebView renders it again, so identical HTML on a recycled row is left alone.
        if (!clip.equals(holder.shownHtml)) {
            holder.shownHtml = clip;
            holder.question.loadDataWithBaseURL(null, clip, "text/html", "utf-8", null);
        }

        Long addTime = detail.getAddTime();
        // addTime is read as epoch milliseconds; null or 0 clears the text so a recycled row does
        // not show an old date.
        if (addTime != null && addTime != 0) {
            holder.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(addTime)));
        } else {
            holder.time.setText("");
        }
        StringBuilder stars = new StringBuilder();
        // One star per difficulty point: a factor of 3 gives ★★★, and 0 or less gives an empty
        // string.
        for (int i = 0; i < detail.getDifficultFactor(); i++) {
            stars.append('★');
        }
        holder.difficulty.setText(stars);
        return convertView;
    }

    private static class ViewHolder {
        WebView question;
        TextView time;
        TextView difficulty;
        String shownHtml;

        ViewHolder(View view) {
            question = (WebView) view.findViewById(R.id.wv_wrong_book_item_question);
            // Made transparent so the row background shows through the page.
            question.setBackgroundColor(Color.TRANSPARENT);
            time = (TextView) view.findViewById(R.id.tv_wrong_book_item_time);
            difficulty = (TextView) view.findViewById(R.id.tv_wrong_book_item_difficulty);
        }
    }

    /**
     * 行的根布局: 拦截触摸, 使行内的 WebView 不吃掉列表的点击与滑动.
     */
    public static class RowLayout extends FrameLayout {

        public RowLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Always intercepting sends every touch to this layout instead of its children; unless
            // it is clickable, its onTouchEvent does not consume the events and they go back up to
            // the list.
            return true;
        }
    }
}
