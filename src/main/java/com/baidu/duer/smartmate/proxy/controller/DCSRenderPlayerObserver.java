/*
 * Callbacks for the device player: the base onDataChanaged carries the AudioplayerStatusPayload
 * state, while player cards and playback events arrive through the two added methods, each with
 * its message name.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;

/**
 * Receives the device player's state, playback events and player cards.
 */
@NotProguard
public interface DCSRenderPlayerObserver extends DCSDataObserver<AudioplayerStatusPayload> {
    void onRenderPlayInfoDataChanged(String name, RenderPlayerMessage message);

    void onPlaybackInfoDataChanged(String name, PlaybackInfoPayload payload);
}
