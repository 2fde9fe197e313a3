/*
 * Holds two lists of AlertMessage.Alert that Gson fills from the keys all_alerts and
 * active_alerts; a key missing from the JSON leaves its getter returning null, not an empty list.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.alerts;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Alerts of the device (dlp.alerts Status, AlertStarted, AlertStopped).
 */
public class AlertsGetStatusPayload extends Payload {
    @SerializedName("all_alerts")
    private List<AlertMessage.Alert> allAlerts;
    @SerializedName("active_alerts")
    private List<AlertMessage.Alert> activeAlerts;

    public List<AlertMessage.Alert> getAllAlerts() {
        return allAlerts;
    }

    public List<AlertMessage.Alert> getActiveAlerts() {
        return activeAlerts;
    }
}
