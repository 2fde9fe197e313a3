package com.baidu.spil.sdk.httplibrary.clientcontext;

/**
 * The wrapper class for header and payload of a client context.
 */
public class ClientContext {
    /**
     * Public fields with getters and setters. Both may be null, since no constructor sets them.
     */
    public ClientContextHeader header;
    public ClientContextPayload payload;

    public ClientContextHeader getHeader() {
        return header;
    }

    public void setHeader(ClientContextHeader header) {
        this.header = header;
    }

    public ClientContextPayload getPayload() {
        return payload;
    }

    public void setPayload(ClientContextPayload payload) {
        this.payload = payload;
    }
}
