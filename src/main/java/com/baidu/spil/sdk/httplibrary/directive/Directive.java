package com.baidu.spil.sdk.httplibrary.directive;

import com.google.gson.JsonObject;

/**
 * A DCS directive: {"header": {...}, "payload": {...}}. The payload stays raw JSON; getPayload
 * hands it out as a string for the caller to bind to its payload class.
 */
public class Directive {

    private Header header;
    private JsonObject payload;

    public Directive(Header header, JsonObject payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }

    public String getPayload() {
        return payload == null ? null : payload.toString();
    }
}
