/*
 * Request body for alarm and reminder operations. It is filled through setters only, and its field
 * names match the JSON keys listed above.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContext;
import com.baidu.spil.sdk.httplibrary.directive.Event;

import java.util.List;

/**
 * Body of alarmClock/operate and reminder/operate: {"pid", "authorization", "deviceId",
 * "event": {"header", "payload"}, "clientContext": [...]}.
 */
public class AlarmEvent {

    /**
     * There are no getters; the fields are read only when the object is serialized.
     */
    private int pid;
    private String authorization;
    private String deviceId;
    private Event event;
    /**
     * A list of client contexts sent alongside the event.
     */
    private List<ClientContext> clientContext;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setClientContext(List<ClientContext> clientContext) {
        this.clientContext = clientContext;
    }
}
