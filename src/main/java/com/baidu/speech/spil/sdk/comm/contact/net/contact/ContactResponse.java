package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;

/**
 * 联系人相关
 */

public class ContactResponse extends ResponseBase {

    /**
     * Left untyped, so Gson produces maps, lists, strings, numbers or booleans.
     */
    public Object data;
}
