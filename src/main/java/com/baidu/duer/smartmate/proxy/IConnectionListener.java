package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Connection events of a device. onLocalConnected follows onConnected when the connection runs
 * over the LAN.
 */
@NotProguard
public interface IConnectionListener {
    void onConnected();

    void onLocalConnected();

    void onConnectionFailed();

    void onDisconnected();
}
