/*
 * Gson bean for the result a third-party bot returns: its id and meta, H5 views, other directives,
 * an optional resource, speech, and whether the session should end.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 第三方应用结果
 */

public class MessageResult {
    @SerializedName("bot_id")
    private String botId;
    @SerializedName("bot_meta")//第三方信息
    private BotMeta botMeta;
    /**
     * Both lists are null, not empty, when their keys are missing, since no default is set.
     */
    private List<MessageView> views;// HTML页面（H5 card 类型）
    private List<Directive> directives;// 其它显示或指令
    /**
     * The same Resource type the bind response uses for audio player data.
     */
    private Resource resource;
    /**
     * A primitive, so a missing should_end_session reads as false.
     */
    @SerializedName("should_end_session")//是否结束会话
    private boolean shouldEndSession;
    private Speech speech;

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public BotMeta getBotMeta() {
        return botMeta;
    }

    public void setBotMeta(BotMeta botMeta) {
        this.botMeta = botMeta;
    }

    public List<MessageView> getViews() {
        return views;
    }

    public void setViews(List<MessageView> views) {
        this.views = views;
    }

    public List<Directive> getDirectives() {
        return directives;
    }

    public void setDirectives(List<Directive> directives) {
        this.directives = directives;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public boolean isShouldEndSession() {
        return shouldEndSession;
    }

    public void setShouldEndSession(boolean shouldEndSession) {
        this.shouldEndSession = shouldEndSession;
    }

    public Speech getSpeech() {
        return speech;
    }

    public void setSpeech(Speech speech) {
        this.speech = speech;
    }
}
