/*
 * Draws a month grid for the month of the selected date: a weekday header, then 6 rows of 7 day
 * cells starting on Sunday. It also turns taps into date selections. The selected Calendar is the
 * central state. firstCell derives the grid origin from it, onDraw walks 42 consecutive days from
 * that origin, and onTouchEvent maps a tap back to the same day offset. Month navigation goes
 * through setCalendarData, which drops the lesson-dot data when the month changes, so setDotShow
 * must be called again after moving to another month.
 */
package com.braravik.LearningCenter.recentClass.viewModel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.recentClass.data.MonthOfDayLesson;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历: 一行星期标题 + 6 行 x 7 列日期 (周日在前). 显示所选日期 (getCalendatData) 所在的月份,
 * 有课的日期下方画点 (setDotShow), 点击日期回调 OnItemClickListener.
 */
public class CalendarView extends View {

    /**
     * Sunday comes first, matching firstCell, which backs up to the Sunday on or before the 1st.
     */
    private static final String[] WEEK_TEXT = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    /** 当前选中的日期, 所显示的月份即其所在月份 */
    private Calendar selected = Calendar.getInstance();
    /**
     * Indexed by day of month minus one; cleared whenever the selected date moves to a different
     * year or month.
     */
    private MonthOfDayLesson[] dots;
    private boolean selectMore;
    private OnItemClickListener onItemClickListener;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public interface OnItemClickListener {
        /**
         * Both the start and end dates receive the current selection; downDate is the tapped
         * cell's date, which can fall in the previous or next month.
         */
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    /** 所显示的年月, 形如 "2016-3" */
    public String getYearAndMonth() {
        // Calendar.MONTH is zero-based, so 1 is added for display.
        return selected.get(Calendar.YEAR) + "-" + (selected.get(Calendar.MONTH) + 1);
    }

    /** 所显示月份的第一天 yyyy-MM-dd */
    public String getFirstDay() {
        // Works on a clone so that reading the first day does not move the selection.
        Calendar calendar = (Calendar) selected.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return TimeUtil.dateToDateString(calendar.getTime());
    }

    /** 所显示月份的最后一天 yyyy-MM-dd */
    public String getLastDay() {
        Calendar calendar = (Calendar) selected.clone();
        // getActualMaximum accounts for month length and leap years, giving 28, 29, 30 or 31.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return TimeUtil.dateToDateString(calendar.getTime());
    }

    /** 上一月 (选中日保持同一天, 超出该月天数时取月末), 返回新的年月 */
    public String clickLeftMonth() {
        moveMonth(-1);
        return getYearAndMonth();
    }

    /** 下一月, 返回新的年月 */
    public String clickRightMonth() {
        moveMonth(1);
        return getYearAndMonth();
    }

    /** 选中今天, 返回形如 "2016-3-8" */
    public String clickToday() {
        setCalendarData(new Date());
        // Reads the day from selected, which setCalendarData has just replaced with today.
        return getYearAndMonth() + "-" + selected.get(Calendar.DAY_OF_MONTH);
    }

    /** 选中指定日期并显示其所在月份 */
    public void setCalendarData(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Dots describe one month. Keeping them after a month change would mark the wrong days,
        // while changing the day within the same month keeps them.
        if (calendar.get(Calendar.YEAR) != selected.get(Calendar.YEAR)
                || calendar.get(Calendar.MONTH) != selected.get(Calendar.MONTH)) {
            dots = null;
        }
        // Replaces the reference instead of mutating it, so Calendars cloned earlier are
        // unaffected.
        selected = calendar;
        invalidate();
    }

    /** 当前选中的日期 */
    public Date getCalendatData() {
        return selected.getTime();
    }

    /** 所显示月份每天的课程 (下标 = 日 - 1), 有课的日期画点 */
    public void setDotShow(MonthOfDayLesson[] monthOfDayLessons) {
        // The array is stored as given and drawn as is; entries beyond the month's length are
        // never read.
        dots = monthOfDayLessons;
        invalidate();
    }

    private void moveMonth(int months) {
        int day = selected.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = (Calendar) selected.clone();
        // Setting the day to 1 before adding keeps add from rolling over. From Jan 31, adding a
        // month gives Feb 1, and the next line clamps 31 to 28 or 29, giving the last day of
        // February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Going through setCalendarData also clears the dots, because the month always differs.
        setCalendarData(calendar.getTime());
    }

    /** 第一格 (第 0 行第 0 列) 的日期 */
    private Calendar firstCell() {
        Calendar calendar = (Calendar) selected.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Subtracts the weekday offset of the 1st from Sunday. If the 1st is a Wednesday
        // (DAY_OF_WEEK 4), this backs up 3 days. At most 6 leading days plus 31 days is 37 cells,
        // which fits in 42.
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return calendar;
    }

    private float cellWidth() {
        return getWidth() / (float) COLUMNS;
    }

    private float cellHeight() {
        // The header strip is excluded, so the 6 rows share the remaining height equally.
        return (getHeight() - headerHeight()) / (float) ROWS;
    }

    private float headerHeight() {
        return 30 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The wanted height is a 30dp header plus 6 rows of 40dp, 270dp in total. resolveSize
        // still lets an exact or at-most parent spec override it.
        int height = (int) (headerHeight() + ROWS * 40 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        float header = headerHeight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text on cy.
        float textOffset = -(fm.ascent + fm.descent) / 2;

        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(WEEK_TEXT[i], cw * i + cw / 2, header / 2 + textOffset, textPaint);
        }

        Calendar today = Calendar.getInstance();
        Calendar cell = firstCell();
        int month = selected.get(Calendar.MONTH);
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                float cx = cw * column + cw / 2;
                float cy = header + ch * row + ch / 2;
                // Comparing only the month is enough, because 42 days span at most three
                // consecutive months, which are never equal.
                boolean inMonth = cell.get(Calendar.MONTH) == month;
                int day = cell.get(Calendar.DAY_OF_MONTH);
                // Only a cell in the displayed month can be selected, so the matching day number
                // in a neighbouring month is not highlighted.
                boolean isSelected = inMonth && day == selected.get(Calendar.DAY_OF_MONTH);
                boolean isToday = cell.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && cell.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                if (isSelected) {
                    fillPaint.setColor(Color.parseColor("#3498db"));
                    // The circle is drawn before the text so that the number sits on top of it.
                    canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.4f, fillPaint);
                }
                // Color priority: selected (white on the circle), then outside the month (light
                // grey), then today (blue), then normal.
                if (isSelected) {
                    textPaint.setColor(Color.WHITE);
                } else if (!inMonth) {
                    textPaint.setColor(Color.parseColor("#cccccc"));
                } else if (isToday) {
                    textPaint.setColor(Color.parseColor("#3498db"));
                } else {
                    textPaint.setColor(Color.parseColor("#333333"));
                }
                canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
                // A dot needs an in-month cell, an index inside the array, a non-null entry and a
                // non-empty lesson list; any failed check skips the dot without error.
                if (inMonth && dots != null && day - 1 < dots.length && dots[day - 1] != null
                        && dots[day - 1].getLessonPlansList() != null && dots[day - 1].getLessonPlansList().size() > 0) {
                    // On the selected circle the dot turns white so it stays visible against the
                    // blue fill.
                    fillPaint.setColor(isSelected ? Color.WHITE : Color.parseColor("#f39c12"));
                    canvas.drawCircle(cx, cy + ch * 0.28f, 2.5f * density, fillPaint);
                }
                // The cell advances one day per column, so the loop covers exactly the 42 days
                // that onTouchEvent counts.
                cell.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming ACTION_DOWN is required to receive the matching ACTION_UP.
            return true;
        }
        // Taps that lift in the header fall through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() > headerHeight()) {
            // The clamps keep a tap on the right or bottom edge inside the grid. Row 2, column 3
            // is offset 17 days from the first cell.
            int column = Math.min(COLUMNS - 1, (int) (event.getX() / cellWidth()));
            int row = Math.min(ROWS - 1, (int) ((event.getY() - headerHeight()) / cellHeight()));
            Calendar down = firstCell();
            down.add(Calendar.DAY_OF_MONTH, row * COLUMNS + column);
            // Taps on days of a neighbouring month leave the selection unchanged but are still
            // reported to the listener.
            if (down.get(Calendar.MONTH) == selected.get(Calendar.MONTH)) {
                // Mutates the selection in place; the month is the same, so the dots stay valid.
                selected.set(Calendar.DAY_OF_MONTH, down.get(Calendar.DAY_OF_MONTH));
                invalidate();
            }
            if (onItemClickListener != null) {
                onItemClickListener.OnItemClick(selected.getTime(), selected.getTime(), down.getTime());
            }
            // Calling performClick lets accessibility services see the tap as a click.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
