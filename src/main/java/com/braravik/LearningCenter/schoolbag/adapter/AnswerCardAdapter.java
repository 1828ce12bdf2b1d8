/*
 * Fills the answer-card grid with numbered cells, one per question, coloured by state. While the
 * homework is not corrected, a cell shows answered or unanswered. Once the adapter status is 2,
 * every cell shows correct or wrong instead.
 */
package com.braravik.LearningCenter.schoolbag.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.schoolbag.data.QuesCardInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 答题卡的题号格: 未批改时分已答 / 未答, 已批改 (status 2) 时分正确 / 错误
 */
public class AnswerCardAdapter extends BaseAdapter {

    private Context context;
    /**
     * Homework-level status fixed at construction; only the value 2 switches the grid to
     * correction colours.
     */
    private int status;
    private List<QuesCardInfo> cards = new ArrayList<>();

    public AnswerCardAdapter(Context context, int status) {
        this.context = context;
        this.status = status;
    }

    public void setData(LinkedList<QuesCardInfo> data) {
        // Copies into an ArrayList, so later changes to the caller's LinkedList do not reach the
        // grid.
        cards = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no view holder, so the number view is looked up on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_card_new, parent, false);
        }
        TextView number = (TextView) convertView.findViewById(R.id.tv_answer_card_item_number);
        // The label is the 1-based position, not a value from the card.
        number.setText(String.valueOf(position + 1));
        QuesCardInfo card = cards.get(position);
        // Correction colours take precedence, and the student's answer is not checked in this
        // branch.
        if (status == 2) {
            // Card status 1 means correct; any other value is drawn as wrong.
            if (card.getStatus() == 1) {
                number.setBackgroundResource(R.drawable.answer_card_item_correct_bg);
            } else {
                number.setBackgroundResource(R.drawable.answer_card_item_error_bg);
            }
            number.setTextColor(context.getResources().getColor(R.color.white));
        } else if (!TextUtils.isEmpty(card.getStudentAnswer())) {
            number.setBackgroundResource(R.drawable.answer_card_item_answered_bg);
            number.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            number.setBackgroundResource(R.drawable.answer_card_item_unanswered_bg);
            number.setTextColor(context.getResources().getColor(R.color.hw_text_gray));
        }
        return convertView;
    }
}
