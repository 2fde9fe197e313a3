/*
 * Static helpers for the 11-character repeat code. Characters 0-1 hold a month, 2-3 a day of
 * month, and 4-10 one flag each for Monday to Sunday. getRepeatType sorts a code into a REPEAT_*
 * type int, getRepeatDesc and formatRepeat turn codes into display text, and getDayOptions
 * supplies the day-of-month wheel labels. saveToFile serialises any object to a private app file.
 */
package com.baidu.spil.ai.assistant.alarm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmHelper {

    // 仅一次
    public static final int REPEAT_TYPE_ONLY_ONE_TIME = 0;
    // 每月
    public static final int REPEAT_TYPE_MONTH = 3;
    // 每天
    public static final int REPEAT_DAY = 1;
    // 每周
    public static final int REPEAT_WEEK = 2;
    // 每年
    public static final int REPEAT_TYPE_YEAR = 4;
    // 每工作日
    public static final int REPEAT_WORK_DAY = 5;
    // 每周末
    public static final int REPEAT_WEEK_END = 6;

    /**
     * Each constant holds only weekday flags in positions 4-10. The weekly preset flags Monday
     * only.
     */
    public static final String REPEAT_ONLY_ONE_TIME = "00000000000";
    public static final String REPEAT_EVERYDAY = "00001111111";
    public static final String REPEAT_WORK_DAYS = "00001111100";
    public static final String REPEAT_WEEK_END_WEEK = "00000000011";
    public static final String REPEAT_WEEK_WEEK = "00001000000";

    /**
     * This overwrites the private file "alert" with one serialised object. Any IOException is
     * printed and not rethrown, and the stream is closed in finally.
     */
    public static void saveToFile(Context context,Serializable obj){
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput("alert", Context
                    .MODE_PRIVATE));
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 闹钟重复规则的显示文本
     *
     * @param item 闹钟
     */
    public static String describeRepeat(AlarmItem item, String repeat, boolean briefWeek) {
        // hasMinute is false, so a one-time item is described relative to today; hasYear is true,
        // so monthly codes read "每月N日".
        return formatRepeat(item, repeat, briefWeek, false, true);
    }

    public static String formatRepeat(AlarmItem alarmItem,
                                       String alarmRepeat,
                                       boolean briefWeek,
                                       boolean hasMinute,
                                       boolean hasYear) {
        boolean onetime = alarmItem.onlyOneTime();
        // This branch is chosen by the item's own one-time check, not by the alarmRepeat argument.
        if (onetime && !hasMinute) {
            Calendar today = Calendar.getInstance();
            Calendar datetime = alarmItem.getDatetime();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long todayStart = today.getTime().getTime();
            // 与今天零点相差的天数
            int difference = (int) Math.floor((datetime.getTime().getTime() - todayStart) / 86400000d);
            switch (difference) {
                case 0:
                    return "今天 仅一次";
                case 1:
                    return "明天 仅一次";
                case 2:
                    return "后天 仅一次";
                default:
                    return alarmItem.date + " 仅一次";
            }
        } else if (alarmRepeat.charAt(4) == '1' &&
                alarmRepeat.charAt(5) == '1' &&
                alarmRepeat.charAt(6) == '1' &&
                alarmRepeat.charAt(7) == '1' &&
                alarmRepeat.charAt(8) == '1' &&
                alarmRepeat.charAt(9) == '1' &&
                alarmRepeat.charAt(10) == '1') {
            return "每天";
        } else if (alarmRepeat.charAt(4) == '1' &&
                alarmRepeat.charAt(5) == '1' &&
                alarmRepeat.charAt(6) == '1' &&
                alarmRepeat.charAt(7) == '1' &&
                alarmRepeat.charAt(8) == '1' &&
                alarmRepeat.charAt(9) == '0' &&
                alarmRepeat.charAt(10) == '0') {
            return "每工作日";
        } else if (alarmRepeat.charAt(4) == '0' &&
                alarmRepeat.charAt(5) == '0' &&
                alarmRepeat.charAt(6) == '0' &&
                alarmRepeat.charAt(7) == '0' &&
                alarmRepeat.charAt(8) == '0' &&
                alarmRepeat.charAt(9) == '1' &&
                alarmRepeat.charAt(10) == '1') {
            return "每周末";
        } else if (alarmRepeat.charAt(0) == '0' && alarmRepeat.charAt(1) == '0' ||
                (alarmRepeat.charAt(2) == '0' && alarmRepeat.charAt(3) == '0')) {
            // With no day of month, the code lists weekdays. "00001010000" with briefWeek false
            // gives "每周一 三 ". A code with no flags gives "仅一次", or an empty string when briefWeek
            // is true.
            if (alarmRepeat.charAt(2) == '0' && alarmRepeat.charAt(3) == '0') {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 7; ++i) {
                    char isChecked = alarmRepeat.charAt(i + 4);
                    String label = "一二三四五六日";
                    if (isChecked == '1') {
                        if (briefWeek) {
                            sb.append(String.format("每周%s  ", label.charAt(i)));
                        } else {
                            sb.append(String.format("%s ", label.charAt(i)));
                        }
                    }
                }
                if (briefWeek) {
                    return sb.toString();
                }
                if (sb.toString().trim().length() == 0) {
                    return "仅一次";
                }
                return String.format("每周%s", sb);
            }
            // One leading zero is dropped from the day, so "05" shows as "5"; with hasYear false
            // the result is just "5日".
            String day = alarmRepeat.substring(2, 4);
            if (day.charAt(0) == '0') {
                day = alarmRepeat.substring(3, 4);
            }
            if (hasYear) {
                return "每月" + day + "日";
            }
            return day + "日";
        } else {
            // A yearly code keeps the month's leading zero and drops the day's. For example,
            // "03050000000" gives "每年03月5日".
            String month = alarmRepeat.substring(0, 2);
            String day = alarmRepeat.substring(2, 4);
            if (day.charAt(0) == '0') {
                day = alarmRepeat.substring(3, 4);
            }
            return "每年" + month + "月" + day + "日";
        }
    }

    /**
     * An empty or all-zero code means one-time. A day of "00" gives one of the three weekday
     * presets or, failing those, REPEAT_WEEK. A month of "00" with a day gives monthly, and any
     * other code gives yearly. For example, "00150000000" is monthly and "03150000000" is yearly.
     */
    public static int getRepeatType(String repeat) {
        if (TextUtils.isEmpty(repeat) || REPEAT_ONLY_ONE_TIME.equals(repeat)) {
            return REPEAT_TYPE_ONLY_ONE_TIME;
        } else if (repeat.charAt(0) == '0' && repeat.charAt(1) == '0' ||
                (repeat.charAt(2) == '0' && repeat.charAt(3) == '0')) {
            if (repeat.charAt(2) == '0' && repeat.charAt(3) == '0') {
                if(repeat.equals(REPEAT_EVERYDAY)){
                    return REPEAT_DAY;
                }else if(repeat.equals(REPEAT_WORK_DAYS)){
                    return REPEAT_WORK_DAY;
                }else if(repeat.equals(REPEAT_WEEK_END_WEEK)){
                    return REPEAT_WEEK_END;
                }else{
                    return REPEAT_WEEK;
                }
            } else {
                return REPEAT_TYPE_MONTH;
            }
        } else {
            return REPEAT_TYPE_YEAR;
        }
    }

    /**
     * This gives a short label for the type only; formatRepeat gives the full description with
     * days.
     */
    public static String getRepeatDesc(String repeat){
        int type = getRepeatType(repeat);
        switch (type){
            case REPEAT_TYPE_ONLY_ONE_TIME:
                return "仅一次";
            case REPEAT_DAY:
                return "每天";
            case REPEAT_WEEK:
                return "每周";
            case REPEAT_TYPE_MONTH:
                return "每月";
            case REPEAT_TYPE_YEAR:
                return "每年";
            case REPEAT_WORK_DAY:
                return "每工作日";
            case REPEAT_WEEK_END:
                return "每周末";
        }
        return "仅一次";
    }

    /**
     * Index i holds the label for day i + 1, from "1日" to "31日". Callers turn the selected index
     * back into a day by adding 1.
     */
    public static List<String> getDayOptions(){
        List<String> options=new ArrayList<String>();
        for(int i=0;i<31;i++){
            options.add(i+1+"日");
        }
        return options;
    }
}
