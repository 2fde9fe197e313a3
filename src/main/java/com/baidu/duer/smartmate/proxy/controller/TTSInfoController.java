/*
 * Sends text-to-speech info requests in the "dlp.tts_info" namespace: reading the current
 * settings, or updating them with a payload supplied by the caller.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tts.TTSInfoPayload;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

public class TTSInfoController extends BaseController{

    /**
     * Reading takes no parameters, so a bare Payload with nothing set stands in as the body.
     */
    public void sendGetTTSInfo(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.tts_info","GetTTSInfo"),
                buildPayload(new Payload(), Payload.class), handler);
    }

    /**
     * The caller's payload is serialized as given; a null payload is passed on to buildPayload
     * unchecked.
     */
    public void sendUpdateTTSInfo(String deviceId, TTSInfoPayload payload, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.tts_info","UpdateTTSInfo"),
                buildPayload(payload, TTSInfoPayload.class), handler);
    }
}
