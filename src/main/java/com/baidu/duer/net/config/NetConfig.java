package com.baidu.duer.net.config;

/**
 * Settings of the net layer.
 */
public class NetConfig {
    private static String cachePath = null;

    /**
     * Directory of the response cache; null means the app's external cache directory.
     */
    public static String getCachePath() {
        return cachePath;
    }

    public static void setCachePath(String path) {
        cachePath = path;
    }
}
