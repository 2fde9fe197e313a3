package com.baidu.spil.sdk.httplibrary;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the request that asks the cloud (HttpService/get) for the TTS audio of the
 * answer whose serial number is sn. Keys follow PushEvent.
 */
public class AudioEvent {

    @SerializedName("pid")
    private int pid = 8001;

    @SerializedName("msg_type")
    private int msgType;

    @SerializedName("msg_id")
    private String msgId;

    @SerializedName("sn")
    private String sn;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
