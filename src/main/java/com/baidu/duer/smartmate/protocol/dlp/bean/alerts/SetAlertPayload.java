/*
 * Outgoing payload that is filled once through its constructor and then serialized; it has no
 * getters, and scheduled_time is the only renamed JSON key.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.alerts;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * Sets an alarm or timer (dlp.alerts SetAlert).
 */
public class SetAlertPayload extends Payload {
    /**
     * Gson writes these constants by name, so the JSON type value is ALARM or TIMER.
     */
    @NotProguard
    public enum AlertType {
        ALARM,
        TIMER
    }

    private String time;
    private AlertType type;
    @SerializedName("scheduled_time")
    private String scheduledTime;
    private String name;

    public SetAlertPayload(String time, AlertType type, String scheduledTime, String name) {
        this.time = time;
        this.type = type;
        this.scheduledTime = scheduledTime;
        this.name = name;
    }
}
