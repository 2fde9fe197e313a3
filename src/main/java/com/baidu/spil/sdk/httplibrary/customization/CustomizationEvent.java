/*
 * Assembles the proxy request. It holds identity fields (pid, authorization, deviceId), paging
 * fields (pageStamp, pageSize), the Event to carry and the client context list. Each is set
 * through its own setter, and nothing here reads them back.
 */
package com.baidu.spil.sdk.httplibrary.customization;

import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContext;
import com.baidu.spil.sdk.httplibrary.directive.Event;

import java.util.List;

/**
 * Body of aicommand/proxy: {"pid", "authorization", "deviceId", "pageStamp", "pageSize",
 * "event": {"header", "payload"}, "clientContext": [...]}.
 */
public class CustomizationEvent {

    private int pid;
    private String authorization;
    private String deviceId;
    /**
     * pageStamp and pageSize are primitives, so if left unset they are 0 rather than null.
     */
    private long pageStamp;
    private int pageSize;
    /**
     * The Event's Header gets a random messageId in its constructor, so reusing one Event also
     * reuses its messageId.
     */
    private Event event;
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

    public void setPageStamp(long pageStamp) {
        this.pageStamp = pageStamp;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setClientContext(List<ClientContext> clientContext) {
        this.clientContext = clientContext;
    }
}
