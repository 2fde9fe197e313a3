/*
 * Process-wide holder for the selected device and a shared device list, created lazily with
 * double-checked locking.
 */
package com.baidu.spil.ai.assistant.sdk.base;

import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.ArrayList;
import java.util.List;

public class DemoApp {
    /**
     * volatile makes getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile DemoApp instance;
    private DuerDevice device;

    public static DemoApp getInstance() {
        if (instance == null) {
            synchronized (DemoApp.class) {
                if (instance == null) {
                    instance = new DemoApp();
                }
            }
        }
        return instance;
    }

    public List<DuerDevice> devices = new ArrayList<>();

    /**
     * Returns null until setDevice has been called.
     */
    public DuerDevice getDevice() {
        return device;
    }

    public void setDevice(DuerDevice device) {
        this.device = device;
    }


}
