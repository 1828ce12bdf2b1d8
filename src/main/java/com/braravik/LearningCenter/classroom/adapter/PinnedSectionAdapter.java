/*
 * Turns an ordered list of lessons into rows for a pinned-section list. setData walks the lessons,
 * inserts a title row each time the year-month prefix of the start time changes, and swaps in the
 * new row list. getView draws titles and lessons from separate layouts, and title rows are the
 * ones reported as pinned. getSectionDate, getPositionForDate and refreshLesson read or update the
 * same row list, so the host can keep a month selector in step and mark lessons as commented.
 */
package com.braravik.LearningCenter.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.assistStudy.data.LessonPlan;
import com.braravik.LearningCenter.pulltorefresh.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课次列表(课程与记录共用): 按开始时间的年月(yyyy-MM)分组, 每组前一行吸顶的年月标题.
 */
public class PinnedSectionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * View type values must stay within 0..getViewTypeCount()-1, which is why there are exactly
     * these two and getViewTypeCount returns 2.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    /** 列表的一行: 年月标题或课次 */
    public static class Item {
        public final int type;
        public final String section;
        public final LessonPlan data;

        Item(int type, String section, LessonPlan data) {
            this.type = type;
            this.section = section;
            this.data = data;
        }
    }

    private LayoutInflater inflater;
    private List<Item> items = new ArrayList<>();

    public PinnedSectionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** 课次按给定顺序排列, 年月变化处插入标题 */
    public void setData(List<LessonPlan> lessons) {
        // The new list is built separately and assigned at the end, so the adapter never exposes a
        // half-filled list.
        List<Item> newItems = new ArrayList<>();
        // It starts as null, so the first lesson always gets a title row.
        String lastSection = null;
        for (LessonPlan lesson : lessons) {
            String section = yearMonthOf(lesson);
            // A title starts only where adjacent months differ: months A, A, B give rows [title A,
            // lesson, lesson, title B, lesson], and months A, B, A give two separate A titles.
            if (!section.equals(lastSection)) {
                newItems.add(new Item(TYPE_SECTION, section, null));
                lastSection = section;
            }
            newItems.add(new Item(TYPE_ITEM, section, lesson));
        }
        items = newItems;
        notifyDataSetChanged();
    }

    private static String yearMonthOf(LessonPlan lesson) {
        String start = lesson.getPlanStartTime();
        // A missing start time, or one shorter than seven characters, yields "", so those lessons
        // are grouped under an empty title.
        return start != null && start.length() >= 7 ? start.substring(0, 7) : "";
    }

    /** 该位置所在分组的年月, 越界时为 "" */
    public String getSectionDate(int position) {
        if (position < 0 || position >= items.size()) {
            return "";
        }
        return items.get(position).section;
    }

    /** 年月分组标题的位置, 没有时为 0 */
    public int getPositionForDate(String yearMonth) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // Returns the first matching title, so when a month repeats the earlier run wins; the
            // fallback of 0 is also the position of the first row.
            if (item.type == TYPE_SECTION && item.section.equals(yearMonth)) {
                return i;
            }
        }
        return 0;
    }

    public Item getSectionItem(int position) {
        // There is no bounds check, so position must be within getCount().
        return items.get(position);
    }

    /** 评价提交后把该课次标为已评价 */
    public void refreshLesson(String lessonPlanId) {
        for (Item item : items) {
            // Changes the LessonPlan objects themselves, which belong to the caller's list, so the
            // mark shows wherever they are shared; lessonPlanId must not be null.
            if (item.data != null && lessonPlanId.equals(item.data.getLessonPlanId())) {
                item.data.setIsOrNotComment(1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = items.get(position);
        // Recycled views are handed back by view type, so a title row always receives a title
        // layout here.
        if (item.type == TYPE_SECTION) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lesson_section, parent, false);
            }
            TextView tvDate = (TextView) convertView.findViewById(R.id.tv_lesson_section_date);
            String[] parts = item.section.split("-");
            // "yyyy-MM" splits into two parts and shows as yyyy年MM月; the empty section splits into
            // one part and is shown as it is.
            tvDate.setText(parts.length == 2 ? parts[0] + "年" + parts[1] + "月" : item.section);
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lesson, parent, false);
        }
        LessonPlan lesson = item.data;
        ((TextView) convertView.findViewById(R.id.tv_lesson_subject)).setText(lesson.getSubjectName());
        ((TextView) convertView.findViewById(R.id.tv_lesson_name)).setText(lesson.getCurrPlanName());
        ((TextView) convertView.findViewById(R.id.tv_lesson_teacher)).setText(lesson.getTeacherName());
        ((TextView) convertView.findViewById(R.id.tv_lesson_time)).setText(timeOf(lesson));
        // Visibility is set both ways because a recycled row may still carry the previous lesson's
        // state.
        convertView.findViewById(R.id.tv_lesson_commented)
                .setVisibility(lesson.getIsOrNotComment() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** "yyyy-MM-dd HH:mm:ss" 两个时间 -> "MM-dd HH:mm-HH:mm" */
    private static String timeOf(LessonPlan lesson) {
        String start = lesson.getPlanStartTime();
        String end = lesson.getPlanEndTime();
        // A start time shorter than 16 characters is shown unchanged, and a null one shows as
        // empty.
        if (start == null || start.length() < 16) {
            return start == null ? "" : start;
        }
        // From "yyyy-MM-dd HH:mm:ss", characters 5 to 16 give "MM-dd HH:mm" and the end time's 11
        // to 16 give "HH:mm"; a short end time leaves only the start.
        String text = start.substring(5, 16);
        if (end != null && end.length() >= 16) {
            text += "-" + end.substring(11, 16);
        }
        return text;
    }
}
