package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Outcome of sending one message to a device.
 */
@NotProguard
public enum SendMessageStatus {
    SUCCESS,
    DISCONNECTED,
    UNKNOWN
}
