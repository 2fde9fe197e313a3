/*
 * Pairs the full alert list with the alerts ringing now; each alert keeps token, type and
 * scheduled time as strings, and toString prints both lists through each Alert's toString.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Alarms and timers set on the speaker, and the ones ringing now.
 */
public class AlertMessage {
    @SerializedName("all_alerts")
    private List<Alert> allAlerts;
    @SerializedName("active_alerts")
    private List<Alert> activeAlerts;

    /**
     * Stores the given lists as they are, without copying; either may be null.
     */
    public AlertMessage(List<Alert> allAlerts, List<Alert> activeAlerts) {
        this.allAlerts = allAlerts;
        this.activeAlerts = activeAlerts;
    }

    @Override
    public String toString() {
        return "AlertMessage{allAlerts=" + allAlerts + ", activeAlerts=" + activeAlerts + '}';
    }

    public static class Alert {
        private String token;
        private String type;
        @SerializedName("scheduled_time")
        private String scheduledTime;

        @Override
        public String toString() {
            return "Alert{token='" + token + "', type='" + type + "', scheduledTime='" + scheduledTime + "'}";
        }
    }
}
