/*
 * Asks the device for its play list card. getStatus sends dlp.screen GetRenderAudioList with an
 * empty payload, and observers here are typed for RenderPlayListMessage.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * The device's play list card (dlp.screen RenderAudioList).
 */
public class RenderPlayListController extends BaseController<RenderPlayListMessage> {

    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.screen", "GetRenderAudioList"), new JsonObject(), handler);
    }
}
