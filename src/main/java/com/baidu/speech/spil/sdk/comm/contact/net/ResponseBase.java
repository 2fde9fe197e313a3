/*
 * Common response fields that Gson fills for every endpoint; subclasses add their own payload.
 */
package com.baidu.speech.spil.sdk.comm.contact.net;

/**
 * 接口返回的公共部分：{"code": 0, "msg": "...", "errorCode": "..."}. code 0 means success.
 */
public class ResponseBase {

    public int code;
    public String msg;
    public String errorCode;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // getSimpleName makes each subclass log under its own name, while only code and msg are
        // printed.
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
