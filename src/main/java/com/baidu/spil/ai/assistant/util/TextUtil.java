package com.baidu.spil.ai.assistant.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本处理工具类
 */
public class TextUtil {

    /**
     * 判断文本是不是只有中文字符
     */
    public static boolean isChineseOnly(String content) {
        // Only U+4E00 to U+9FA5 count as Chinese, so Chinese punctuation and spaces fail the
        // check. An empty string returns true, and null throws.
        String regEx = "[^\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return !m.find();
    }

    /**
     * 判断文本是含有中文
     */
    public static boolean containsChinese(String content) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.find();
    }

    /**
     * 判断文本是不是有大小写字母
     */
    public static boolean containsLetter(String content) {
        // Matches ASCII letters only; full-width letters do not match.
        String regEx = "[a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.find();
    }

    /*
     * The checks of a custom command (AddCommandActivity), under the names it calls: what the
     * user says must be Chinese only; the reply must hold some Chinese, a letter or a digit.
     */
    /**
     * 用户说只能含有中文、英文和数字
     */
    public static boolean isValidUserSay(String content) { return !Pattern.compile("[^\u4e00-\u9fa5a-zA-Z0-9]").matcher(content).find(); }

    public static boolean isValidDuerSay(String content) { return containsChinese(content); }

    public static boolean isAllowedDuerSay(String content) { return containsLetter(content); }

    public static boolean isAcceptedDuerSay(String content) { return containsDigit(content); }

    /**
     * 判断文本是否含有数字
     */
    public static boolean containsDigit(String content) {
        String regEx = "[0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.find();
    }
}
