/*
 * Checks whether external storage is mounted and finds the path of the app's external cache
 * directory.
 */
package com.baidu.duer.libcore.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储相关的工具类
 */
public class Storage {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造函数
     * @param context 上下文
     */
    public Storage(Context context) {
        this.context = context;
    }

    /**
     * 外部存储是否挂载到手机
     *
     * @return 如果存在sd卡等外部存储,返回TRUE
     */
    public boolean isExternalStorageMounted() {

        try {
            // Any exception from the state query is logged and reported as not mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return true;
            }
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(TimeUtil.class, "npe-on-environment-getexternalstoragestate", e);
        }
        return false;
    }

    /**
     * 获取SD上应用的cache目录
     */
    public String getExternalCachePath(Context context){
    	// Uses the argument rather than the stored field, and returns null when the system reports
    	// no external cache directory.
    	File cacheDir = context.getExternalCacheDir();
    	return cacheDir == null ? null : cacheDir.getPath();
    }
}
