/*
 * Each player button is a dlp.playback_controller message with an empty payload. The four public
 * methods differ only in the name they pass to send; for example, play sends PlayCommandIssued.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * The player buttons of the device (dlp.playback_controller).
 */
public class PlayBackController extends BaseController<Object> {

    public void play(String deviceId, ISendMessageHandler handler) {
        send(deviceId, "PlayCommandIssued", handler);
    }

    public void stop(String deviceId, ISendMessageHandler handler) {
        send(deviceId, "StopCommandIssued", handler);
    }

    public void previous(String deviceId, ISendMessageHandler handler) {
        send(deviceId, "PreviousCommandIssued", handler);
    }

    public void next(String deviceId, ISendMessageHandler handler) {
        send(deviceId, "NextCommandIssued", handler);
    }

    /**
     * The one shared path. An empty JsonObject is passed so that the message always holds
     * "payload": {}.
     */
    private void send(String deviceId, String name, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.playback_controller", name), new JsonObject(), handler);
    }
}
