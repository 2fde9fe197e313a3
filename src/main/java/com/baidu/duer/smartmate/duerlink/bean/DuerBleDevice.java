package com.baidu.duer.smartmate.duerlink.bean;

import android.bluetooth.BluetoothDevice;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A device waiting for Wi-Fi configuration over Bluetooth LE. The device id is known once the
 * configuration has asked the device for it.
 */
@NotProguard
public class DuerBleDevice {
    private String bleDeviceName;
    private String mac;
    private String deviceId;
    private BluetoothDevice bluetoothDevice;

    public void setBleDeviceName(String bleDeviceName) {
        this.bleDeviceName = bleDeviceName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
