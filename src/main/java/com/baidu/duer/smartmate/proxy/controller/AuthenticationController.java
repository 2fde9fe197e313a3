/*
 * Sends dlp.authentication requests and turns the device's JSON answers into observer calls. Each
 * request puts its credential under its own key (user_name, bduss, token), and DeviceCodePair
 * sends an empty object. Answers are parsed with one shared Gson instance, then either handed
 * straight to AuthenticationObserver or passed as an AuthenticationMessage to the inherited
 * notifyObservers.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Verifying the user and pairing the device with an account (dlp.authentication).
 */
public class AuthenticationController extends BaseController<AuthenticationMessage> {
    private final Gson gson = new Gson();

    /**
     * DeviceCodePairReturn goes to onDeviceCodePairReturn; every other answer to onDataChanaged.
     */
    public void notifyObservers(String name, String json) {
        // The constant comes first, so a null name falls through to the else branch instead of
        // throwing.
        if ("DeviceCodePairReturn".equals(name)) {
            DeviceCodePairReturnPayload payload = gson.fromJson(json, DeviceCodePairReturnPayload.class);
            // Each observer is cast to AuthenticationObserver without a check, so every registered
            // observer must implement it or the cast throws ClassCastException.
            for (DCSDataObserver observer : observers) {
                ((AuthenticationObserver) observer).onDeviceCodePairReturn(payload);
            }
        } else {
            // A missing success key leaves verifySucc false, so the answer reads as a failed
            // verification.
            notifyObservers(name, gson.fromJson(json, AuthenticationMessage.class));
        }
    }

    public void verifyUser(String deviceId, String userName, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("user_name", userName);
        sendMessage(deviceId, buildHeader("dlp.authentication", "VerifyUser"), payload, handler);
    }

    /**
     * Pairs the device with the signed-in account; token is the account's auth token.
     */
    public void passportPair(String deviceId, String token, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("bduss", token);
        sendMessage(deviceId, buildHeader("dlp.authentication", "PassportPair"), payload, handler);
    }

    public void thirdPartyPair(String deviceId, String token, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("token", token);
        sendMessage(deviceId, buildHeader("dlp.authentication", "ThirdPartyPair"), payload, handler);
    }

    public void deviceCodePair(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.authentication", "DeviceCodePair"), new JsonObject(), handler);
    }
}
