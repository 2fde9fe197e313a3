/*
 * Base bean for render messages: it keeps a token passed through from the server, plus a
 * RenderType and the raw JSON text that are set through setters. The static getRenderType decides
 * the RenderType from a message type name and, only for cards, also from the parsed content.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.Expose;
import com.leon.parser.JsonHelper;

/**
 * 大部分渲染消息的父类
 */

public class RenderPayload extends Payload {
    private String token;// 由server透传

    @Expose(serialize = false)
    private RenderType renderType;

    /*
        根据不同的类型对应不同的json
     */
    @Expose(serialize = false)
    private String json;// json内容

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Maps a message type name to a RenderType; every name not listed, and every unrecognised card
     * type, yields UNKNOWN, so a non-null type never gives null. type must not be null, since
     * switching on a null String throws NullPointerException. Example: ("RenderWeatherPayload",
     * anything) gives RENDER_WEATHER without reading content.
     */
    public static RenderType getRenderType(String type, String content) {
        RenderType renderType = null;

        // Created on every call but used only by the RenderCard branch.
        JsonHelper jsonHelper = new JsonHelper();
        switch (type) {
            // Every case except RenderCard decides from type alone and ignores content.
            case "HtmlView":
                renderType = RenderType.HTML_VIEW;
                break;
            case "LinkClicked":
                renderType = RenderType.LINK_CLICKED;
                break;
            case "RenderVoiceInputText":
                renderType = RenderType.VOICE_INPUT_TEXT;
                break;
            case "RenderCard":
                // Cards need the content: the card kind is read from the parsed payload's type
                // field, so content whose type is "ListCard" gives LIST_CARD and any unlisted
                // value gives UNKNOWN.
                RenderCardPayload payload = jsonHelper.fromJson(content, RenderCardPayload.class);
                if ("TextCard".equals(payload.getType())) {
                    renderType = RenderType.TEXT_CARD;
                } else if ("StandardCard".equals(payload.getType())) {
                    renderType = RenderType.STANDARD_CARD;
                } else if ("ListCard".equals(payload.getType())) {
                    renderType = RenderType.LIST_CARD;
                } else if ("ImageListCard".equals(payload.getType())) {
                    renderType = RenderType.IMAGE_LIST_CARD;
                } else {
                    renderType = RenderType.UNKNOWN;
                }
                break;
            case "RenderDatePayload":
                renderType = RenderType.RENDER_DATE;
                break;
            case "RenderWeatherPayload":
                renderType = RenderType.RENDER_WEATHER;
                break;
            case "RenderAirQualityPayload":
                renderType = RenderType.RENDER_AIR_QUALITY;
                break;
            case "RenderTrafficRestrictionPayload":
                renderType = RenderType.RENDER_TRAFFIC_RESTRICTION;
                break;
            case "RenderStockPayload":
                renderType = RenderType.RENDER_STOCK;
                break;
            case "RenderNoticeMessagePayload":
                renderType = RenderType.RENDER_NOTICE_MESSAGE;
                break;
            case "RenderAlbumListPayload":
                renderType = RenderType.RENDER_ALBUM_LIST;
                break;
            case "RenderAudioList":
                renderType = RenderType.RENDER_AUDIO_LIST;
                break;
            case "RenderPlayerInfo":
                renderType = RenderType.RENDER_PLAYER_INFO;
                break;
            case "RenderAlarmList":
                renderType = RenderType.REDNER_ALARM_LIST;
                break;
            case "RenderActiveAlarmPayload":
                renderType = RenderType.RENDER_ACTIVE_ALARM;
                break;
            case "RenderTimerList":
                renderType = RenderType.RENDER_TIMER_LIST;
                break;
            case "RenderActiveTimerPayload":
                renderType = RenderType.RENDER_ACTIVE_TIMER;
                break;
            default:
                renderType = RenderType.UNKNOWN;
                break;
        }
        return renderType;
    }
}
