package com.baidu.spil.ai.assistant.util;

public class NetWorkUtil {
    /**
     * getNetState returns this enum, not the same-named enum inside NetworkUtils.
     */
    public enum NetState {
        NET_NO, // 没有网络
        NET_2G, // 2G
        NET_3G, // 3G
        NET_4G, // 4G
        NET_WIFI, // wifi
        NetState,
        NET_UNKNOWN,
    }
}
