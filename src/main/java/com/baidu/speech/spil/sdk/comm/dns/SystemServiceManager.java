package com.baidu.speech.spil.sdk.comm.dns;

import android.content.Context;

/**
 * 保存应用上下文，供没有 Context 的地方取系统服务
 */
public class SystemServiceManager {

    private static Context appContext;

    /**
     * Called once at application start, through comm.utils.Utils.initTools.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
