/*
 * Builds dlp.alerts requests for one device and sends them through the inherited sendMessage,
 * which takes the device id, a header of namespace and name, a JSON payload and a handler.
 * GetStatus sends an empty object, setAlert serializes a SetAlertPayload, and deleteAlert sends
 * only the token.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.SetAlertPayload;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * Alarms and timers of the device (dlp.alerts).
 */
public class AlertController extends BaseController<AlertMessage> {

    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.alerts", "GetStatus"), new JsonObject(), handler);
    }

    public void setAlert(String deviceId, String time, SetAlertPayload.AlertType alertType, String scheduledTime,
                         String name, ISendMessageHandler handler) {
        SetAlertPayload payload = new SetAlertPayload(time, alertType, scheduledTime, name);
        sendMessage(deviceId, buildHeader("dlp.alerts", "SetAlert"), buildPayload(payload, SetAlertPayload.class),
                handler);
    }

    /**
     * The token names the alert to remove, the same token each Alert carries in AlertMessage.
     */
    public void deleteAlert(String deviceId, String alertToken, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("token", alertToken);
        sendMessage(deviceId, buildHeader("dlp.alerts", "DeleteAlert"), payload, handler);
    }
}
