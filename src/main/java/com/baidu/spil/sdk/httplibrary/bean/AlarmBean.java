/*
 * One alarm or reminder as a mutable bean. It has the same five string fields as SetAlarmPayload,
 * so values can be copied across field by field.
 */
package com.baidu.spil.sdk.httplibrary.bean;

/**
 * One alarm or reminder: {"token", "date", "time", "repeat", "event"}.
 */
public class AlarmBean {

    /**
     * The token identifies this entry, for example in DeleteAlarmPayload's allTokens list.
     */
    private String token;
    private String date;
    private String time;
    private String repeat;
    private String event;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
