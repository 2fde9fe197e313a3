package com.baidu.duer.smartmate.protocol.dlp.RemoteDlp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of dlp/controller/server_status: whether the device is online at the server.
 */
public class ServerStatus {
    @SerializedName("device_status")
    private boolean deviceStatus;

    public boolean getDeviceStatus() {
        return deviceStatus;
    }
}
