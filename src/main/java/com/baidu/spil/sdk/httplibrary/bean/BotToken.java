/*
 * Holds three strings that Gson SerializedName annotations map to the JSON keys bot_id, bot_token
 * and result_token, so the JSON names differ from the Java field names. The getters and setters
 * read and write these fields without checks, so any of them may be null.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import com.google.gson.annotations.SerializedName;

public class BotToken {

    @SerializedName("bot_id")
    private String botId;
    @SerializedName("bot_token")
    private String botToken;
    @SerializedName("result_token")
    private String resultToken;

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getResultToken() {
        return resultToken;
    }

    public void setResultToken(String resultToken) {
        this.resultToken = resultToken;
    }

    public String getBotToken() {
        return botToken;
    }

    public void setBotToken(String botToken) {
        this.botToken = botToken;
    }
}
