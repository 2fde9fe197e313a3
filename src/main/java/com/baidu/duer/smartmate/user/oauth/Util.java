package com.baidu.duer.smartmate.user.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.duer.smartmate.user.bean.UserInfo;
import com.google.gson.Gson;

/**
 * Keeps the signed-in user in the "baidu_sdk_config" preferences as JSON.
 */
public class Util {
    private static final String PREF_NAME = "baidu_sdk_config";
    private static final String KEY_USER_INFO = "baidu_sdk_config_prop_user_info";

    /**
     * @return the stored user, or null when none is stored or it cannot be read
     */
    public static UserInfo loadUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_USER_INFO, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the user; null removes the stored one.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (userInfo == null) {
            editor.remove(KEY_USER_INFO);
        } else {
            editor.putString(KEY_USER_INFO, new Gson().toJson(userInfo));
        }
        editor.apply();
    }
}
