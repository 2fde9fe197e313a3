package com.baidu.duer.libcore.module.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * 偏好设置工具类
 */
public class PerfrenceHelper {

    /**
     * 偏好设置文件名，需要提前初始化
     */
    private static String prefName = null;

    private PerfrenceHelper() {
    }

    /**
     * 设置偏好设置的文件名，必须调用
     *
     * @param name 文件名
     */
    public static void setPrefName(String name) {
        // Must be called before any save, get or remove; until then every call throws Error. The
        // name is static, so changing it later redirects all later calls to another file.
        prefName = name;
    }

    /**
     * 存储字符串数据
     *
     * @param context 上下文
     * @param key     键
     * @param value   string value
     * @return 提交成功
     */
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences prefs = PerfrenceHelper.getPreferences(context);
        Editor editor = prefs.edit();
        editor.putString(key, value);

        // commit() writes synchronously on the calling thread and returns whether the write
        // reached storage.
        return editor.commit();
    }

    /**
     * 获取值
     *
     * @param context 上下文
     * @param key     键
     * @return 该键对应的值
     */
    public static String getString2(Context context, String key) {
        // A missing key returns null.
        return getStringWithDefault(context, key, null);
    }

    /**
     * 获取键对应的值，带有默认值
     *
     * @param context      上下文
     * @param key          键
     * @param defaultValue 默认值
     * @return 该键对应的值，若没有数据则 返回默认值
     */
    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = PerfrenceHelper.getPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * 保存该键对应的数字值
     *
     * @param context 上下文
     * @param key     键
     * @param value   value
     * @return 保存成功
     */
    public static boolean saveLong(Context context, String key, long value) {
        SharedPreferences prefs = PerfrenceHelper.getPreferences(context);
        Editor editor = prefs.edit();
        editor.putLong(key, value);

        return editor.commit();
    }

    /**
     * 获取该键对应的数字 默认为-1
     *
     * @param context 上下文
     * @param key     键
     * @return 该键对应的数字，无数据返回-1
     */
    public static long getLong2(Context context, String key) {
        // -1 is also returned when -1 was actually stored, so the two cases cannot be told apart.
        return PerfrenceHelper.getLongWithDefault(context, key, -1);
    }

    /**
     * 获取该键对应的数字，带有默认值
     *
     * @param context      上下文
     * @param key          键
     * @param defaultValue 默认值
     * @return 对应数据，无数据，则返回默认值
     */
    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        SharedPreferences prefs = PerfrenceHelper.getPreferences(context);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * 根据文件名获取偏好设置
     *
     * @return 返回偏好设置
     */
    private static SharedPreferences getPreferences(Context context) {
        // The name is checked before the context, so with both missing the name error is reported.
        PerfrenceHelper.checkInitialized(context);
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 检查文件名和上下文信息
     */
    private static void checkInitialized(Context context) {
        if (TextUtils.isEmpty(prefName)) {
            // Error rather than Exception, so callers catching Exception do not swallow a missing
            // setup.
            throw new Error("PerfrenceHelper must be  initialize in application before use ");
        }
        if (context == null) {
            throw new Error("context is empty!!");
        }
    }

    /**
     * 删除保存的数据
     *
     * @param context 上下文
     * @param key     键
     */
    public static void remove(Context context, String key)
    {
        SharedPreferences prefs = PerfrenceHelper.getPreferences(context);
        Editor editor = prefs.edit();
        editor.remove(key);
        // The commit result is dropped, so the caller cannot tell whether the removal was
        // persisted.
        editor.commit();
    }

}
