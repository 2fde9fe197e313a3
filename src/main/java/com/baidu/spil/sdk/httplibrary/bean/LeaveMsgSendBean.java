package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Body of leaveMsg/add: {"ctimestamp": send time, "msg": Base64 of the Opus audio, "seconds"}.
 */
public class LeaveMsgSendBean {

    private long ctimestamp;
    private String msg;
    private int seconds;

    public void setCtimestamp(long ctimestamp) {
        this.ctimestamp = ctimestamp;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
