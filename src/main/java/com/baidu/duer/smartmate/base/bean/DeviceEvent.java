/*
 * Plain holder for a device event, pairing a protocol Header with a PayLoadParam payload; both
 * fields start as null until their setters are called.
 */
package com.baidu.duer.smartmate.base.bean;

import com.baidu.duer.smartmate.protocol.dpp.bean.Header;

public class DeviceEvent {

    Header header;
    PayLoadParam payload;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public PayLoadParam getPayload() {
        return payload;
    }

    public void setPayload(PayLoadParam payload) {
        this.payload = payload;
    }
}
