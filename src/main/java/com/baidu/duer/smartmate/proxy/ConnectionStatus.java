package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * State of a connection to a device.
 */
@NotProguard
public enum ConnectionStatus {
    NONE,
    CONNECTING,
    CONNECTED,
    CONNECTION_FAILED,
    DISCONNECTED
}
