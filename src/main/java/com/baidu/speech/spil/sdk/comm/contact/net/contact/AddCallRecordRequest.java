/*
 * Wraps exactly one Record in a list so that it serializes as the records array.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加通话记录请求：{"records": [record]}
 */
public class AddCallRecordRequest {

    private List<Record> records = new ArrayList<>();

    public AddCallRecordRequest(Record record) {
        records.add(record);
    }
}
