package com.baidu.spil.sdk.httplibrary.bean;

/**
 * The plain cloud answer {"code": 0, "msg": "..."}; code 0 means success.
 */
public class ResponseBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
