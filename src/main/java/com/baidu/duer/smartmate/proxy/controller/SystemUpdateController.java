/*
 * Sends the two system-update requests, "GetStatus" and "Update", in the "dlp.system_update"
 * namespace. Each method pairs a header with a new payload bean that has no fields set, then hands
 * both with the caller's handler to sendMessage.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate.SystemUpdateGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate.SystemUpdateStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate.UpdatePayload;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

public class SystemUpdateController extends BaseController<SystemUpdateStatusPayload> {

    public void sendGetStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.system_update","GetStatus"),
                buildPayload(new SystemUpdateGetStatusPayload(), SystemUpdateGetStatusPayload.class), handler);
    }

    /**
     * The update request carries no arguments beyond the device id and handler, so it cannot
     * choose a version or target.
     */
    public void sendUpdate(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.system_update","Update"),
                buildPayload(new UpdatePayload(), UpdatePayload.class), handler);
    }
}
