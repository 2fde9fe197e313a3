package com.baidu.duer.libcore;

import com.baidu.duer.sdk.BuildConfig;

/**
 * Build-wide switches of the SDK core.
 */
public class Config {

    /**
     * Debug logging, debug toasts and debug request parameters follow the SDK build type.
     */
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
