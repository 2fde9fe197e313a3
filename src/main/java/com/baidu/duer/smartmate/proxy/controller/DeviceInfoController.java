/*
 * Sends two requests in dlp.system_information, each with an empty {} payload. An unknown device
 * id reaches the handler as DISCONNECTED, and nothing is sent.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * Identity of the device and its factory reset (dlp.system_information).
 */
public class DeviceInfoController extends BaseController<DeviceInfoPayLoad> {

    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.system_information", "GetStatus"), new JsonObject(), handler);
    }

    /**
     * Resets the device to its factory state; the message carries no options.
     */
    public void hardReset(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.system_information", "HardReset"), new JsonObject(), handler);
    }
}
