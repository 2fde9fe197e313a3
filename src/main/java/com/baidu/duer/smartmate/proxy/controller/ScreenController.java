/*
 * Reports the user's taps on the device's cards back to the device as dlp.screen messages. Each
 * method builds a JsonObject payload, with a click bean's fields where there is one, adds the card
 * token, and sends it through BaseController.sendMessage.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RadioButtonClicked;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * What the user does with the device's cards on the phone (dlp.screen).
 */
public class ScreenController extends BaseController<Object> {
    /**
     * The Gson instance of the base class is private, so this class keeps its own for turning
     * beans into trees.
     */
    private final Gson gson = new Gson();

    public void buttonClicked(String deviceId, ButtonClicked button, String token, ISendMessageHandler handler) {
        // The payload holds the bean's fields plus token; a token field in the bean is replaced,
        // and a null button leaves only token.
        JsonObject payload = button == null ? new JsonObject() : gson.toJsonTree(button).getAsJsonObject();
        payload.addProperty("token", token);
        sendMessage(deviceId, buildHeader("dlp.screen", "ButtonClicked"), payload, handler);
    }

    public void radioButtonClicked(String deviceId, RadioButtonClicked button, String token, String isChecked,
                                   ISendMessageHandler handler) {
        JsonObject payload = button == null ? new JsonObject() : gson.toJsonTree(button).getAsJsonObject();
        payload.addProperty("token", token);
        // selected goes as a string, so "true" is sent rather than the boolean true.
        payload.addProperty("selected", isChecked);
        sendMessage(deviceId, buildHeader("dlp.screen", "RadioButtonClicked"), payload, handler);
    }

    /**
     * Opens url on the device; token names what the link acts on (an alert token for the delete
     * urls).
     */
    public void linkClicked(String deviceId, String url, String token, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("url", url);
        payload.addProperty("token", token);
        sendMessage(deviceId, buildHeader("dlp.screen", "LinkClicked"), payload, handler);
    }
}
