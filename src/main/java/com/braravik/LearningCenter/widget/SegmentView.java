/*
 * Two-segment toggle: a LinearLayout holding two equal-width TextViews whose selected state drives
 * their text color and background selectors. Both constructors call initViews, which builds the
 * children, marks the left one selected and wires the click handlers. A click on the unselected
 * segment swaps the flags and reports position 0 or 1 to the listener. setSelectedSegment swaps
 * them the same way but never notifies it. Exactly one segment is selected at a time.
 */
package com.braravik.LearningCenter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

import org.xmlpull.v1.XmlPullParser;

public class SegmentView extends LinearLayout {

    private TextView leftView;
    private TextView rightView;

    private OnSegmentClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SegmentView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        leftView = new TextView(getContext());
        rightView = new TextView(getContext());

        // Width 0 with weight 1.0 splits the row evenly between the two segments, whatever their
        // text length.
        leftView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        rightView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));

        // One ColorStateList is parsed and shared by both views; if parsing throws, the error is
        // only printed and the segments keep their default text color.
        XmlPullParser xrp = getResources().getXml(R.xml.segment_text_color_selector);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            leftView.setTextColor(csl);
            rightView.setTextColor(csl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        leftView.setGravity(Gravity.CENTER);
        rightView.setGravity(Gravity.CENTER);

        // These padding values are raw pixels, unlike the dp text size set next.
        leftView.setPadding(23, 8, 23, 8);
        rightView.setPadding(23, 8, 23, 8);
        setSegmentTextSize(14);

        leftView.setBackgroundResource(R.drawable.segment_left_selector);
        rightView.setBackgroundResource(R.drawable.segment_right_selector);

        // Left starts selected, and the listener is not told about this initial state.
        leftView.setSelected(true);

        removeAllViews();
        addView(leftView);
        addView(rightView);
        invalidate();

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard turns a click on the already selected segment into a no-op, so the
                // listener fires only on a real change.
                if (!leftView.isSelected()) {
                    leftView.setSelected(true);
                    rightView.setSelected(false);
                    if (listener != null) {
                        listener.onSegmentSelected(leftView, 0);
                    }
                }
            }
        });

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rightView.isSelected()) {
                    rightView.setSelected(true);
                    leftView.setSelected(false);
                    if (listener != null) {
                        listener.onSegmentSelected(rightView, 1);
                    }
                }

            }
        });
    }

    // type 1 selects the left segment, type 2 the right one
    public void setSelectedSegment(int type) {
        // Any type other than 1 or 2 is ignored, and no listener callback is made here.
        if (type == 1) {
            if (!leftView.isSelected()) {
                leftView.setSelected(true);
                rightView.setSelected(false);
            }
        } else if (type == 2) {
            if (!rightView.isSelected()) {
                rightView.setSelected(true);
                leftView.setSelected(false);
            }
        }
    }

    public void setSegmentTextSize(int dp) {
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setOnSegmentViewClickListener(OnSegmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Positions 0 and 1 match the listener's indices, not setSelectedSegment's 1 and 2; any other
     * position is ignored.
     */
    public void setSegmentText(CharSequence text, int position) {
        if (position == 0) {
            leftView.setText(text);
        }
        if (position == 1) {
            rightView.setText(text);
        }
    }

    public interface OnSegmentClickListener {
        void onSegmentSelected(View view, int position);
    }

}
