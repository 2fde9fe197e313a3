/*
 * Asks the device which protocol namespaces it supports. getStatus sends GetSupportedNamespaces
 * with an empty payload, and observers here are typed for ProtocolMessage.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.proxy.bean.ProtocolMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * The protocol namespaces the device supports (dlp.protocol).
 */
public class ProtocolController extends BaseController<ProtocolMessage> {

    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.protocol", "GetSupportedNamespaces"), new JsonObject(), handler);
    }
}
