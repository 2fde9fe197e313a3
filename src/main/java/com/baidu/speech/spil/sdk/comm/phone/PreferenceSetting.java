/*
 * Static accessors for one private SharedPreferences file that holds the call settings, such as
 * the speaker and mute flags and the stored account token.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.speech.spil.sdk.comm.utils.CipherUtil;

public final class PreferenceSetting {

    private static final String FILE_NAME = "communicate_setting";
    /**
     * The file name on disk is FILE_NAME passed through CipherUtil.toMd5, computed once when the
     * class loads, so every accessor opens the same file.
     */
    private static final String FILE_NAME_MD5 = CipherUtil.toMd5(FILE_NAME.getBytes(), false);

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        // commit writes synchronously, and its boolean result is ignored here and in setBoolean.
        pref.edit().putString(key, value).commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).commit();
    }

}
