package com.baidu.spil.sdk.network.utils;

import android.util.Log;

/**
 * Log helper of the networking package.
 */
public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
