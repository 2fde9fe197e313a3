package com.baidu.duer.smartmate.unicast.bean;

/**
 * Tag list of the unicast (audio content) service, with the service's own status fields.
 */
public class UnicastTagList {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
