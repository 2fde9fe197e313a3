package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.google.gson.JsonElement;

/**
 * 联系人相关
 */

public class ContactResponse extends ResponseBase {

    /**
     * Kept as JSON, so data.toString() is JSON text that callers parse into Contact beans.
     */
    public JsonElement data;
}
