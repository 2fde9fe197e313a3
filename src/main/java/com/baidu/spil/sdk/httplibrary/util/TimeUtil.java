package com.baidu.spil.sdk.httplibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /**
     * @return the time in milliseconds of a message timestamp, given either as milliseconds
     * ("1530000000000") or as "yyyy-MM-dd HH:mm:ss"; 0 for null or anything else.
     */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
            } catch (ParseException pe) {
                return 0;
            }
        }
    }
}
