package com.baidu.spil.ai.assistant.netdesk.net;

import com.google.gson.JsonElement;

/**
 * Envelope of every net-disk answer: code 0 is success (-4 over the add limit, -5 net disk not
 * registered), msg the server's message, data the payload each caller parses into its own Result.
 */
public class NetDeskBaseResponse {
    public int code;
    public String msg;
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NetDeskBaseResponse{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
