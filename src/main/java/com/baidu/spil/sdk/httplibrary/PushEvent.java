/*
 * Holds one push message for Gson, with each field written under a snake_case key such as msg_type
 * or dcs_deviceid. pid starts at 8001 unless setPid changes it, and the other fields stay zero or
 * null until set. appPushBody is a single string, so directive content travels as already
 * serialized text.
 */
package com.baidu.spil.sdk.httplibrary;

import com.google.gson.annotations.SerializedName;

public class PushEvent {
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
    private String appPushBody;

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

    public String getAppPushBody() {
        return appPushBody;
    }

    /**
     * The body is stored as given, with no parsing or checking.
     */
    public void setAppPushBody(String appPushBody) {
        this.appPushBody = appPushBody;
    }
}
