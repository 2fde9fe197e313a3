package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.google.gson.JsonElement;

/**
 * 通话相关接口返回：{"code": 0, "msg": "...", "data": ...}. data is kept as JSON and parsed by
 * each caller into its own bean.
 */
public class PhoneResponse extends ResponseBase {

    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
