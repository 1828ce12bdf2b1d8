/*
 * Formats and parses time and date strings with a fresh SimpleDateFormat on each call, in the
 * default time zone; the month-boundary helpers adjust a Calendar set to now and format only its
 * date part.
 */
package com.braravik.LearningCenter.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具, 时间串格式 yyyy-MM-dd HH:mm:ss, 日期串格式 yyyy-MM-dd
 */
public class TimeUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** 当前时间串 */
    public static String getNowTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /** 时间串或日期串转 Date, 无法解析时返回 null */
    public static Date timeStringToDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            // Strings longer than the 10-character date pattern are parsed as full time strings,
            // shorter or equal ones as dates; text that doesn't fit throws ParseException and
            // yields null.
            return new SimpleDateFormat(time.length() > DATE_FORMAT.length() ? TIME_FORMAT : DATE_FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Date 转日期串 */
    public static String dateToDateString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
    }

    /** 按 "-", " ", ":" 拆开时间串, 取第 index 段 (0 年, 1 月, 2 日, 3 时...) */
    public static String splitDateString(String time, int index) {
        // The regex splits on any dash, space or colon, giving up to six pieces; an index past the
        // last piece throws ArrayIndexOutOfBoundsException.
        return time.split("[- :]")[index];
    }

    /** 本月第一天的日期串 */
    public static String getTheFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return dateToDateString(calendar.getTime());
    }

    /** 本月最后一天的日期串 */
    public static String getTheLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives 28 to 31 according to the current month and year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateToDateString(calendar.getTime());
    }

    /** 明天此时 */
    public static Date getTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
