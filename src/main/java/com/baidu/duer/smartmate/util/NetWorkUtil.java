/*
 * Enumerates network states from no network through 2G, 3G, 4G and Wi-Fi to unknown; ordinals
 * follow declaration order, so NET_NO is 0 and NET_UNKNOWN is 6.
 */
package com.baidu.duer.smartmate.util;

public class NetWorkUtil {

    public enum NetState {
        /**
         * 无网络
         */
        NET_NO,
        NET_2G,
        NET_3G,
        /**
         * 4G网络
         */
        NET_4G,
        /**
         * Wi-Fi网络
         */
        NET_WIFI,
        NetState,
        /**
         * 未知
         */
        NET_UNKNOWN
    }
}
