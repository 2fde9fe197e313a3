/*
 * Sends audio player commands to a device and fans incoming player data out to observers. Each
 * notification walks the inherited observers and calls only those that are
 * DCSRenderPlayerObserver, skipping other observer types silently. Player cards go through the
 * inner PlayerInfoController, playback info through notifyPlaybackInfoObservers; GetStatus,
 * GetRenderPlayerInfo and stop send empty payloads, while play sends url, item id and offset.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.JsonObject;

/**
 * The device's audio player (dlp.audio_player) and its player cards (dlp.screen RenderPlayerInfo).
 */
public class AudioPlayerController extends BaseController<AudioplayerStatusPayload> {
    /**
     * An inner-class instance: it reads this controller's observers field at each call, so it also
     * reaches observers added after construction.
     */
    private final PlayerInfoController playerInfoController = new PlayerInfoController();

    /**
     * Hands player cards to the observers of the audio player.
     */
    public class PlayerInfoController {
        public void notifyObservers(String name, RenderPlayerMessage message) {
            for (DCSDataObserver observer : observers) {
                if (observer instanceof DCSRenderPlayerObserver) {
                    ((DCSRenderPlayerObserver) observer).onRenderPlayInfoDataChanged(name, message);
                }
            }
        }
    }

    public PlayerInfoController getPlayerInfoController() {
        return playerInfoController;
    }

    public void notifyPlaybackInfoObservers(String name, PlaybackInfoPayload payload) {
        for (DCSDataObserver observer : observers) {
            if (observer instanceof DCSRenderPlayerObserver) {
                ((DCSRenderPlayerObserver) observer).onPlaybackInfoDataChanged(name, payload);
            }
        }
    }

    public void getStatus(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.audio_player", "GetStatus"), new JsonObject(), handler);
    }

    public void getPlayerInfoStatus(String deviceId, ISendMessageHandler handler) {
        // Player info is requested in the dlp.screen namespace, not dlp.audio_player, where
        // RenderPlayerInfo cards come from.
        sendMessage(deviceId, buildHeader("dlp.screen", "GetRenderPlayerInfo"), new JsonObject(), handler);
    }

    /**
     * Plays url from offset milliseconds; id is the audio item id.
     */
    public void play(String deviceId, String url, String id, long offset, ISendMessageHandler handler) {
        JsonObject payload = new JsonObject();
        payload.addProperty("url", url);
        payload.addProperty("audio_item_id", id);
        // addProperty with a long writes offset_ms as a JSON number; a null url or id is written
        // as JSON null.
        payload.addProperty("offset_ms", offset);
        sendMessage(deviceId, buildHeader("dlp.audio_player", "Play"), payload, handler);
    }

    public void stop(String deviceId, ISendMessageHandler handler) {
        sendMessage(deviceId, buildHeader("dlp.audio_player", "Stop"), new JsonObject(), handler);
    }
}
