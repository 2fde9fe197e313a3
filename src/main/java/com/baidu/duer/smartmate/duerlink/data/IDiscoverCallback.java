/*
 * Callback a configuration flow uses to report whether its target device was found.
 */
package com.baidu.duer.smartmate.duerlink.data;

import com.baidu.duer.smartmate.out.DuerDevice;

public interface IDiscoverCallback {
    /**
     * 找到该设备
     * @param duerDevice
     */
    void onDeviceFound(DuerDevice duerDevice);

    /**
     * 没有找到该设备
     */
    void onNoDevice();
}
