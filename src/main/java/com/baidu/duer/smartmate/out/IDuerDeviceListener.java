package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Told about a device that announces itself on the LAN.
 */
@NotProguard
public interface IDuerDeviceListener {
    void onListen(DuerDevice device);
}
