/*
 * Sends debug settings to a device. setBotId turns the BotIdPayload into a JSON tree with Gson and
 * sends it as dlp.debug SetBotId, and the handler learns how the send ended.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.debug.BotIdPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.debug.DebugStatusPayload;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

/**
 * Debug settings of the device (dlp.debug).
 */
public class DebugController extends BaseController<DebugStatusPayload> {

    public void setBotId(String deviceId, BotIdPayload payload, ISendMessageHandler handler) {
        // The typed buildPayload serializes by the declared BotIdPayload class, not by the runtime
        // class.
        sendMessage(deviceId, buildHeader("dlp.debug", "SetBotId"), buildPayload(payload, BotIdPayload.class), handler);
    }
}
