package com.baidu.spil.sdk.httplibrary.directive;

/**
 * A DCS event sent to the cloud: {"header": {...}, "payload": {...}}.
 */
public class Event {

    private Header header;
    private Payload payload;

    public Event(Header header, Payload payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }
}
