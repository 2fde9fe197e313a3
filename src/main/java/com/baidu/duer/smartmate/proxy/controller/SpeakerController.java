/*
 * Builds and sends the speaker control requests to one device: fetching its status, muting or
 * unmuting it, and changing its volume. Each method makes a header in the "dlp.speaker_controller"
 * namespace with its own name, wraps a payload bean, and passes both with the caller's handler to
 * sendMessage. The methods share no state, so they can be called in any order.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SetMutePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SetVolumePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerGetStatusPlayload;
import com.baidu.duer.smartmate.proxy.bean.SpeakerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

/**
 * 音量控制的协议
 */
public class SpeakerController extends BaseController<SpeakerMessage> {
    /**
     * Sends a fresh, empty status-request payload, so no caller data goes into this request.
     */
    public void sendGetStatus(String deviceId, ISendMessageHandler handler) {
        Header header = buildHeader("dlp.speaker_controller", "GetStatus");
        sendMessage(deviceId, header, buildPayload(new SpeakerGetStatusPlayload(), SpeakerGetStatusPlayload.class), handler);
    }

    /**
     * The mute flag goes into the payload unchanged; true and false produce the same kind of
     * request, differing only in that field.
     */
    public void sendSetMute(String deviceId, boolean mute, ISendMessageHandler handler) {
        Header header = buildHeader("dlp.speaker_controller", "SetMute");

        SetMutePayload setMutePayload = new SetMutePayload();
        setMutePayload.setMute(mute);

        sendMessage(deviceId, header, buildPayload(setMutePayload, SetMutePayload.class), handler);
    }

    /**
     * Uses the same payload type as sendSetVolume and differs only in the "AdjustVolume" header
     * name; the int is passed through unchecked, so range rules lie with the receiving device.
     */
    public void sendAdjustVolume(String deviceId, int volume, ISendMessageHandler handler) {
        Header header = buildHeader("dlp.speaker_controller","AdjustVolume");

        SetVolumePayload setVolumePayload = new SetVolumePayload();
        setVolumePayload.setVolume(volume);

        sendMessage(deviceId, header, buildPayload(setVolumePayload, SetVolumePayload.class), handler);
    }

    public void sendSetVolume(String deviceId, int volume, ISendMessageHandler handler) {
        Header header = buildHeader("dlp.speaker_controller","SetVolume");

        SetVolumePayload setVolumePayload = new SetVolumePayload();
        setVolumePayload.setVolume(volume);

        sendMessage(deviceId, header, buildPayload(setVolumePayload, SetVolumePayload.class), handler);
    }

}
