package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * One directive of a server result.
 */
public class Directive {
    private Header header;
    private Payload payload;

    public Header getHeader() {
        return header;
    }

    public Payload getPayload() {
        return payload;
    }
}
