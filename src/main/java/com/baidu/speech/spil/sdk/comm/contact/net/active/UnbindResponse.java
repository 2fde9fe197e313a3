/*
 * Response shape for unbinding: ResponseBase fields plus a data object with a package-private
 * success string.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.active;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;

/**
 * 解绑接口
 */
public class UnbindResponse<T> extends ResponseBase {

    public Active data;

    public class Active{
        String success;
    }
}
