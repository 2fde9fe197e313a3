/*
 * Carries the same push fields and JSON keys as PushEvent, but app_push_body holds a list of
 * DCSContent, so Gson handles it as a JSON array of objects rather than one string. pid again
 * defaults to 8001. toString prints every field and appends the list through ArrayList's own
 * toString.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.directive.DCSContent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PushEventV2 {
    /**
     * pid
     */
    @SerializedName("pid")
    private int pid = 8001;
    /**
     * 消息类型
     */
    @SerializedName("msg_type")
    private int msgType;

    /**
     * 消息id
     */
    @SerializedName("msg_id")
    private String msgId;

    /**
     * 设备唯一id
     */
    @SerializedName("dcs_deviceid")
    private String dcsDeviceId;

    /**
     * Authorization
     */
    @SerializedName("dcs_token")
    private String dcsToken;

    /**
     * dcs 指令具体内容
     */
    @SerializedName("app_push_body")
    private ArrayList<DCSContent> appPushBody;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getDcsDeviceId() {
        return dcsDeviceId;
    }

    public void setDcsDeviceId(String dcsDeviceId) {
        this.dcsDeviceId = dcsDeviceId;
    }

    public String getDcsToken() {
        return dcsToken;
    }

    public void setDcsToken(String dcsToken) {
        this.dcsToken = dcsToken;
    }

    public ArrayList<DCSContent> getAppPushBody() {
        return appPushBody;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * event.
     */
    public void setAppPushBody(ArrayList<DCSContent> appPushBody) {
        this.appPushBody = appPushBody;
    }

    @Override
    public String toString() {
        // A null msgId or list prints as null, and string fields are wrapped in single quotes.
        return "PushEventV2{" +
                "pid=" + pid +
                ", msgType=" + msgType +
                ", msgId='" + msgId + '\'' +
                ", dcsDeviceId='" + dcsDeviceId + '\'' +
                ", dcsToken='" + dcsToken + '\'' +
                ", appPushBody=" + appPushBody +
                '}';
    }
}
