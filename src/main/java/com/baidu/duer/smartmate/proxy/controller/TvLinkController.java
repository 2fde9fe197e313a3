/*
 * Sends TV link requests ("GetStatus", "StartLink", "StartUnlink") in the "dlp.extensions.tv_link"
 * namespace, and handles replies that come back. Each outgoing method pairs a header with a
 * payload bean before calling sendMessage. An incoming "Status" message is parsed from JSON and
 * passed to each registered observer that implements TvLinkObserver.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.StartLinkPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.StartUnlinkPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class TvLinkController extends BaseController<String> {

    public void sendGetStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.extensions.tv_link","GetStatus"),
                buildPayload(new TvLinkGetStatusPayload(), TvLinkGetStatusPayload.class), handler);
    }

    /**
     * The force value is copied into the payload as a long without being checked; unlinking below
     * follows the same pattern with its own payload type.
     */
    public void sendStartLink(String deviceId, long force, ISendMessageHandler handler) {
        Header header2 = buildHeader("dlp.extensions.tv_link","StartLink");
        StartLinkPayload startLinkPayload = new StartLinkPayload();
        startLinkPayload.setForce(force);
        sendMessage(deviceId, header2, buildPayload(startLinkPayload, StartLinkPayload.class), handler);
    }

    public void sendStartUnlink(String deviceId, long force, ISendMessageHandler handler) {
        Header header2 = buildHeader("dlp.extensions.tv_link","StartUnlink");
        StartUnlinkPayload startUnlinkPayload = new StartUnlinkPayload();
        startUnlinkPayload.setForce(force);
        sendMessage(deviceId, header2, buildPayload(startUnlinkPayload, StartUnlinkPayload.class), handler);
    }

    /**
     * Only the "Status" type is handled; every other type falls to the default branch and is
     * dropped without notice.
     */
    @Override
    public void onMessage(String type, String json) {
        // A new Gson instance is built on each call, so messages share no parser state.
        Gson gson = new GsonBuilder().create();
        switch (type) {
            case  "Status":
                TvLinkStatusPayload payload = gson.fromJson(json, TvLinkStatusPayload.class);
                notifyStatus(payload);
                break;
            default:
                break;
        }
    }

    /**
     * Iterates while holding the observers lock, so observers cannot register or unregister during
     * delivery; listeners that are not TvLinkObserver instances are skipped.
     */
    private void notifyStatus(TvLinkStatusPayload payload) {
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (DCSDataObserver listener : observers) {
                    if (listener instanceof TvLinkObserver) {
                        ((TvLinkObserver) listener).onStatus(payload);
                    }
                }
            }
        }
    }
}
