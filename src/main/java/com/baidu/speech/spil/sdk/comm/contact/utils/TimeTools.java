/*
 * Turns call records and raw times into display strings. getRecordTimeTips joins a call's
 * direction and status with a duration string from getStringTimerInner. getRecordTime uses isToday
 * and isYesterday to choose between a time only, a prefixed time and a date only. The formatters
 * build their own SimpleDateFormat, except getTime(String, long), which writes to a shared static
 * field.
 */
package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.content.Context;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.Record;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTools {

    private static final String TAG = TimeTools.class.getSimpleName();

    /**
     * Splits a count of seconds into hours, minutes and seconds, and drops the hour field when it
     * is zero. For example, 3725 gives 01:02:05 and 125 gives 02:05.
     */
    public static String getStringTimer(long second) {
        long h = second / 3600;
        long m = second % 3600 / 60;
        long s = second % 60;

        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /**
     * Same split as getStringTimer, but each field gets a unit suffix, and leading fields that are
     * zero are left out. For example, 3725 gives hours, minutes and seconds, 65 gives only minutes
     * and seconds, and 5 gives only seconds.
     */
    private static String getStringTimerInner(long second) {
        long h = second / 3600;
        long m = second % 3600 / 60;
        long s = second % 60;

        return h > 0 ? String.format(Locale.CHINA, "%02d时%02d分%02d秒", h, m, s)
                : m > 0 ? String.format(Locale.CHINA, "%02d分%02d秒", m, s)
                        : String.format(Locale.CHINA, "%02d秒", s);
    }

    /**
     * Returns the unknown-state label for a null record, an unrecognised type or an unrecognised
     * status. For status 0 it returns the direction label followed by the duration. Statuses 1 to
     * 3 map to cancelled, rejected and unanswered labels, worded differently for each direction.
     */
    public static String getRecordTimeTips(Context mContext, Record record) {
        if (record == null) {
            return "未知状态";
        }
        String tips = "";
        // The duration is in milliseconds, and integer division drops the remainder. For example,
        // 65999 ms becomes 65 s, which is shown as minutes and seconds.
        String time = getStringTimerInner(record.getDuration()/1000);
        // 0: 呼入, 1: 呼出
        if (record.getType()==0) {
            tips = "呼入";
        } else if (record.getType()==1) {
            tips = "呼出";
        }
        int status = record.getCallStatus();
        if (record.getType()==1) {
            switch (status) {
                case 0:
                    tips = tips + time;
                    break;
                case 1:
                    tips = "已取消";
                    break;
                case 2:
                    tips = "对方已拒绝";
                    break;
                case 3:
                    tips = "对方未接听";
                    break;
                default:
                    tips = "未知状态";
            }
        } else if (record.getType()==0) {
            switch (status) {
                case 0:
                    tips =  tips + time;
                    break;
                case 1:
                    tips = "对方已取消";
                    break;
                case 2:
                    tips = "已拒绝";
                    break;
                case 3:
                    tips = "未接来电";
                    break;
                default:
                    tips = "未知状态";
                    break;
            }
        } else {
            tips = "未知状态";
        }
        return tips;
    }

    /**
     * Only getTime(String, long) uses this field, and it replaces the field on every call.
     */
    private static SimpleDateFormat simpleDateFormat;

    public static String DATE_TO_STRING_DETAIL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_TO_STRING_SHORT_PATTERN = "yyyy-MM-dd";

    /**
     * Formats with the caller's pattern in the default locale and time zone.
     */
    public static String getTime(String pattern, long timeMillis) {
        simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(timeMillis);
        String currenttime = simpleDateFormat.format(date);
        return currenttime;
    }

    public static String getTime(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TO_STRING_DETAIL_PATTERN);
        return sdf.format(new Date(timeMillis));
    }

    /**
     * Takes seconds rather than milliseconds and scales them by 1000 before formatting.
     */
    public static String getTimeSecond(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TO_STRING_DETAIL_PATTERN);
        return sdf.format(new Date(timeMillis*1000));
    }

    /**
     * Formats with the full pattern and then drops the first 10 characters, which are the
     * yyyy-MM-dd date. The result keeps a leading space, for example " 14:03:09".
     */
    public static String getTimeShort(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TO_STRING_DETAIL_PATTERN);
        String time = sdf.format(new Date(timeMillis));
        return time.substring(10, time.length());
    }

    /**
     * Returns an empty string when either argument is null.
     */
    public static String getRecordTime(Context context, Record record) {
        String time = "";
        if (context == null || record == null) {
            return time;
        }
        if (isToday(record.getStartDate())) {
            time = getTimeShort(record.getStartDate());
        } else if (isYesterday(record.getStartDate())) {
            time = "昨天 " + getTimeShort(record.getStartDate());
        } else {
            LogUtil.logError(TAG, " record time "+record.getStartDate() + " current " + System.currentTimeMillis());
            // Reached for any record that is neither today nor within the last 24 hours; only the
            // date is shown.
            time = getTime(DATE_TO_STRING_SHORT_PATTERN, record.getStartDate());
        }
        return time;
    }


    /**
     * Returns true only for a time that is not today and lies more than 1 ms and less than 24 h in
     * the past. Future times give false. A record from 30 hours ago, even if it fell on the
     * previous calendar day, also gives false.
     */
    public static boolean isYesterday(long recordTime) {
        if (!isToday(recordTime)) {
            long diff = System.currentTimeMillis() - recordTime;
            if (diff >1 && diff < 24*60*60*1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares year and day-of-year in the default time zone, so the result depends on the
     * device's calendar settings.
     */
    public static boolean isToday(long recordTime) {
        Calendar current = Calendar.getInstance();
        Calendar record = Calendar.getInstance();
        record.setTimeInMillis(recordTime);
        int currentDay = current.get(Calendar.DAY_OF_YEAR);
        int recordDay = record.get(Calendar.DAY_OF_YEAR);
        LogUtil.logError(TAG, " currentDay "+currentDay + " recordDay "+recordDay);
        if (current.get(Calendar.YEAR) == record.get(Calendar.YEAR) && currentDay == recordDay) {
            return true;
        }
        return false;

    }
}
