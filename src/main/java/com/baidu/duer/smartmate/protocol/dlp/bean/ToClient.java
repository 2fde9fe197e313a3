/*
 * Gson bean whose single field is filled from the JSON key "to_client", giving access to the
 * ToClientPayload carried inside a client message.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * client的数据
 * 收到的消息：
 *  理解服务器
 */

public class ToClient {
    @SerializedName("to_client")
    private ToClientPayload toClientPayload;

    public ToClientPayload getToClientPayload() {
        return toClientPayload;
    }

    public void setToClientPayload(ToClientPayload toClientPayload) {
        this.toClientPayload = toClientPayload;
    }
}
