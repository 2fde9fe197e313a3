/*
 * Payload for creating an alarm or reminder, written through setters only. Its fields mirror
 * AlarmBean.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.directive.Payload;

/**
 * Payload of SetAlarm / SetReminder: {"token", "date", "time", "repeat", "event"}.
 */
public class SetAlarmPayload extends Payload {

    /**
     * All values are plain strings passed to the cloud as given; nothing here checks their format.
     */
    private String token;
    private String date;
    private String time;
    private String repeat;
    private String event;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
