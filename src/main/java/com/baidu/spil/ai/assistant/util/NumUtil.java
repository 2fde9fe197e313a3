/*
 * Formats a count for display: negatives become 0, and large values get one decimal with 万 or 亿,
 * e.g. 123456 → "12.3万".
 */
package com.baidu.spil.ai.assistant.util;

public class NumUtil {
    public static String formatCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (count >= 100000000) {
            return String.format("%.1f亿", count * 1.0 / 100000000.0);
        }
        if (count >= 10000) {
            return String.format("%.1f万", count * 1.0 / 10000);
        }
        return String.valueOf(count);
    }

}
