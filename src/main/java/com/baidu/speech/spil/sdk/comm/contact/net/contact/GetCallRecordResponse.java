/*
 * Parsed from PhoneResponse data; when the JSON has no records key, the initial empty list stays,
 * so getRecords is not null in that case.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import java.util.ArrayList;

/**
 * 通话记录列表，PhoneResponse.data 的内容：{"records": [...]}
 */
public class GetCallRecordResponse {

    private ArrayList<Record> records = new ArrayList<>();

    public ArrayList<Record> getRecords() {
        return records;
    }
}
