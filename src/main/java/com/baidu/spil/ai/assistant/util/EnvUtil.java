/*
 * Stores and reads one integer environment setting in the private "env" preferences file, through
 * a lazily created singleton.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.spil.ai.assistant.ASApplication;

/**
 * 设置当前环境的
 */
public class EnvUtil {

    private SharedPreferences preferences;

    private EnvUtil() {
        // The preferences handle is fetched once here and reused by every get and set.
        preferences = ASApplication.getContext().getSharedPreferences("env", Context.MODE_PRIVATE);
    }

    private static volatile EnvUtil sInstance = null;

    public static EnvUtil getInstance() {
        if (sInstance == null) {
            synchronized (EnvUtil.class) {
                if (sInstance == null) {
                    sInstance = new EnvUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取环境
     *
     * @return 环境信息
     */
    public int getEnv() {
        // Returns 0 when no environment was ever saved.
        return preferences.getInt("env_int", 0);
    }

    /**
     * 设置环境
     *
     * @param env 环境信息
     */
    public void setEnv(int env) {
        // commit writes synchronously, so the value is on disk before setEnv returns.
        preferences.edit().putInt("env_int", env).commit();
    }
}
