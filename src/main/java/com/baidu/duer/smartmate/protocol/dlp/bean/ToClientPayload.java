package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.JsonObject;

/**
 * Body of a message from the device: header and the payload as JSON.
 */
public class ToClientPayload {
    private Header header;
    private JsonObject payload;

    public Header getHeader() {
        return header;
    }

    public JsonObject getPayload() {
        return payload;
    }
}
