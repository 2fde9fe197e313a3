/*
 * Builds rich chat items from screen-card directives. parseMessage dispatches on the directive
 * name: a weather card payload becomes a DuerWeatherItem and a player-info payload becomes a
 * DuerMusicChatItem. Both are deserialized from the directive's payload with the Gson instance
 * created in the constructor. Any other name, a null directive, or a failure while building
 * returns null, which the factory treats as no reply item.
 */
package com.baidu.spil.ai.assistant.protocol.message.parser;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerMusicChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerWeatherItem;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.message.PushMessage;
import com.baidu.spil.sdk.httplibrary.message.card.ApiConstants;
import com.baidu.spil.sdk.httplibrary.message.card.RenderPlayerInfoPayload;
import com.baidu.spil.sdk.httplibrary.message.card.RenderWeatherPayload;
import com.google.gson.Gson;

public class ScreenParser extends BaseParser {
    private static final String TAG = "ScreenParser";
    /**
     * Created once in the constructor and shared by both payload readers of this instance.
     */
    private Gson gson;

    @Override
    public BaseChatItem parseMessage(PushMessage directive) {
        if (directive == null) {
            LogUtil.logError(TAG, "directive == null");
            return null;
        }

        // Names are compared by calling equals on the constant, so a null name falls through to
        // the null return.
        String name = directive.getName();
        if (ApiConstants.Directives.RenderWeather.NAME.equals(name)) {
            return parseWeatherDirective(directive);
        } else if (ApiConstants.Directives.RenderPlayerInfo.NAME.equals(name)) {
            return parsePlayerDirective(directive);
        }

        return null;
    }

    /**
     * Returns null when the payload cannot be read. A payload that deserializes to null makes the
     * first getter throw, and the catch of Throwable turns that into a null result rather than a
     * crash.
     */
    private BaseChatItem parseWeatherDirective(PushMessage directive) {
        BaseChatItem baseChatItem = null;
        DuerWeatherItem duerWeatherItem;
        try {
            RenderWeatherPayload weatherPayload =
                    gson.fromJson(directive.getPayload(), RenderWeatherPayload.class);
            LogUtil.logDebug(TAG, "parseMessage city = " + weatherPayload.getCity());
            LogUtil.logDebug(TAG, "parseMessage imageSrc = " + weatherPayload.getWeatherIcon());
            duerWeatherItem = new DuerWeatherItem();
            duerWeatherItem.setCity(weatherPayload.getCity());
            duerWeatherItem.setDate(weatherPayload.getLowTemperature());
            duerWeatherItem.setTemperature(weatherPayload.getHighTemperature());
            duerWeatherItem.setWind(weatherPayload.getWeatherIcon());
            duerWeatherItem.setHumidity(weatherPayload.getCurrentTemperature());
            duerWeatherItem.setAirQuality(weatherPayload.getWeatherCondition());
            // The directive's sn and response feedback status travel with the item alongside the
            // payload fields.
            duerWeatherItem.setContent(directive.getSn());
            duerWeatherItem.setFeedbackStatus(directive.getResFeedback());
            duerWeatherItem.setForecast(weatherPayload.getDescription());
            baseChatItem = duerWeatherItem;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "either weatherForecasts or askingDate is null or empty");
        }
        return baseChatItem;
    }

    /**
     * Follows the same pattern as the weather reader but catches only Exception. The sn, the
     * response feedback status and the payload type are copied from the directive and payload, and
     * any parse failure leaves the result null.
     */
    private BaseChatItem parsePlayerDirective(PushMessage directive) {
        BaseChatItem baseChatItem = null;
        DuerMusicChatItem duerMusicChatItem;
        try {
            RenderPlayerInfoPayload playerInfoPayload =
                    gson.fromJson(directive.getPayload(), RenderPlayerInfoPayload.class);
            String title = playerInfoPayload.getTitle();
            String singerName = playerInfoPayload.getArtist();
            String imageSrc = playerInfoPayload.getPic();

            duerMusicChatItem = new DuerMusicChatItem();
            duerMusicChatItem.setTitle(title);
            duerMusicChatItem.setFeedbackStatus(directive.getResFeedback());
            duerMusicChatItem.setSource(playerInfoPayload.getType());
            duerMusicChatItem.setLink(imageSrc);
            duerMusicChatItem.setContent(directive.getSn());

            duerMusicChatItem.setArtist(singerName);
            duerMusicChatItem.setLyric(playerInfoPayload.getAlbumId());
            duerMusicChatItem.setCover(playerInfoPayload.getTrack());
            duerMusicChatItem.setPlayUrl(playerInfoPayload.getPath());
            duerMusicChatItem.setAlbum(playerInfoPayload.getAlbum());

            baseChatItem = duerMusicChatItem;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "parsePlayerDirective error");
        }

        return baseChatItem;
    }

    public ScreenParser() {
        // This namespace is the key under which the factory routes screen-card messages here.
        super("ai.dueros.device_interface.screen_extended_card");
        gson = new Gson();
    }
}
