/*
 * Reads and writes string values in a private SharedPreferences file whose name is FILE_NAME
 * passed through Util.toMd5, computed once when the class loads.
 */
package com.baidu.speech.spil.sdk.tts.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.common.util.Util;

final class PreferenceSetting {

    private static final String FILE_NAME = "bdttssetting";
    private static final String FILE_NAME_MD5 = Util.toMd5(FILE_NAME.getBytes(), false);

    public static String getString(Context context, String keyStr, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        return sp.getString(keyStr, defValue);
    }

    public static void setString(Context context, String keyStr, String valueStr) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the value is on disk when setString returns.
        editor.putString(keyStr, valueStr).commit();
    }
}
