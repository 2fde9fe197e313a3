package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * Data of a server message: its id, time and the bot's result.
 */
public class DetailMessage {
    private String id;
    private long time;
    private MessageResult result;

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public MessageResult getResult() {
        return result;
    }

    public void setResult(MessageResult result) {
        this.result = result;
    }
}
