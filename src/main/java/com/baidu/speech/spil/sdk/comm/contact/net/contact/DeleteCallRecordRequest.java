/*
 * Request body listing the server ids of the call records to remove in one call.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

/**
 * 删除通话记录请求：{"id": ["...", ...]}
 */
public class DeleteCallRecordRequest {

    private String[] id;

    public void setId(String[] id) {
        this.id = id;
    }
}
