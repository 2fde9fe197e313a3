/*
 * Static helpers that read, test, remove and write string entries in one private SharedPreferences
 * file looked up by name on each call; writes go through apply, so they reach disk asynchronously
 * while later reads in this process see them at once.
 */
package com.baidu.speech.spil.sdk.comm.dns;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * DNS 缓存所用的偏好设置文件
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "dns_resolution";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key is absent.
     */
    public static String getStr(Context context, String key) {
        return get(context).getString(key, null);
    }

    public static boolean contiansKey(Context context, String key) {
        return get(context).contains(key);
    }

    public static void removeKey(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    public static void putValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
