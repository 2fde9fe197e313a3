package com.baidu.duer.smartmate.duerlink.config;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Steps of a Wi-Fi configuration, in order.
 */
@NotProguard
public enum DuerlinkConfigState {
    WIFI_CONFIGURED,
    CONNECTED_TO_TARGET_AP,
    FOUND_TARGET_DEVICE
}
