/*
 * Debounces clicks with one static timestamp shared by every caller.
 */
package com.baidu.duer.libcore.util;

/**
 * 点击相关的工具类
 */
public class ClickUtil {

    // 用来记录上次点击的时间
    private static long lastClickTime;

    /**
     * 判断是不是一次频繁的点击
     * 在进行UI交互过程中，得防止用户的误操作．
     * @return 如果两次点击的时间间隔小于500ms就认为是频繁点击．
     *
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // 如果时间间隔小于500ms，就认为是频繁点击
        long timeD = time - lastClickTime;
        // A gap of zero or less is not fast; the time is stored either way, so taps 300 ms apart
        // keep returning true.
        if (0 < timeD && timeD < 500L) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
