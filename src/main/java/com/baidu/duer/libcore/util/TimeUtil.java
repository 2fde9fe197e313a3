/*
 * Holds shared, preconfigured SimpleDateFormat instances, plus one helper that formats a Date with
 * a chosen instance. The helper falls back to the month-day-time pattern and returns an empty
 * string for a null date.
 */
package com.baidu.duer.libcore.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Instances built without a Locale take the default locale when the class loads; this one
     * prints a two-digit month and day, then 24-hour time, and is formatDate's default.
     */
    public static SimpleDateFormat cnMonthDayTimeFormat = new SimpleDateFormat(
            "MM月dd日 HH:mm");

    // rfc822格式
    public static SimpleDateFormat rfc822Format = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    // 12小时制
    public static SimpleDateFormat monthDayTimeZoneFormat = new SimpleDateFormat(
            "MMM dd hh:mma z", Locale.US);

    /**
     * The leading space is part of the output, and the hour is not padded: 9 o'clock gives " 9",
     * 21 gives " 21".
     */
    public static SimpleDateFormat hourFormat = new SimpleDateFormat(" H");
    /**
     * Day of month without padding after a space: the 5th gives " 5日".
     */
    public static SimpleDateFormat cnDayFormat = new SimpleDateFormat(" d日");
    public static SimpleDateFormat cnMonthDayFormat = new SimpleDateFormat(
            "MM月dd日");
    public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat(
            "HH:mm", Locale.US);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss");
    public static SimpleDateFormat monthDayHourMinuteFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    /**
     * Same pattern as cnMonthDayTimeFormat, but a separate instance.
     */
    public static SimpleDateFormat cnMonthDayTimeAltFormat = new SimpleDateFormat(
            "MM月dd日 HH:mm");
    public static SimpleDateFormat monthDaySecondFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss");
    public static SimpleDateFormat yearFormat = new SimpleDateFormat(
            "yyyy");
    public static SimpleDateFormat yearMonthFormat = new SimpleDateFormat(
            "yyyyMM");
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat(
            "yyyyMMdd");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static SimpleDateFormat cnDateFormat = new SimpleDateFormat(
            "yyyy年MM月dd日");
    public static SimpleDateFormat dateHourFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH");
    public static SimpleDateFormat dateHourMinuteFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public static SimpleDateFormat cnDateHourMinuteFormat = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Locale.US keeps the day and month names in English, and Z prints a numeric offset such as
     * +0800.
     */
    public static SimpleDateFormat ctimeFormat = new SimpleDateFormat(
            "EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    /**
     * 格式化时间
     *
     * @param format  格式化格式，没有则使用默认格式
     * @param oldDate 需要格式化的时间
     * @return 格式化后的字符串
     */
    public static String formatDate(SimpleDateFormat format, Date oldDate) {
        SimpleDateFormat finalFormatter = (format == null) ? cnMonthDayTimeFormat
                : format;
        // A null date returns "" without calling any formatter.
        return (oldDate != null) ? finalFormatter.format(oldDate) : "";
    }
}
