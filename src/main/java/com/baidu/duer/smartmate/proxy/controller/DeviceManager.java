package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DuerDevice objects of this process, one per device id, so every caller shares one
 * connection and one ControllerManager per device.
 */
public class DeviceManager {
    private final Map<String, DuerDevice> devices = new ConcurrentHashMap<String, DuerDevice>();

    public DuerDevice getDevice(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    public void addDevice(DuerDevice device) {
        if (device != null && device.getDeviceId() != null) {
            devices.put(device.getDeviceId(), device);
        }
    }

    public void removeDevice(String deviceId) {
        if (deviceId != null) {
            devices.remove(deviceId);
        }
    }
}
