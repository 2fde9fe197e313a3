/*
 * Response shape for activation: the common ResponseBase fields plus a data object whose id Gson
 * fills in.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.active;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;

/**
 * 通讯录—激活
 */

public class ActiveResponse<T> extends ResponseBase {

    public Active data;

    public class Active{
        public String id;
    }
}
