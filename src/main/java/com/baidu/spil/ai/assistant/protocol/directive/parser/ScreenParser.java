/*
 * Parses directives in the screen card namespace into chat items: a weather render becomes a
 * DuerWeatherItem and a player-info render becomes a DuerMusicChatItem. parseDirective dispatches
 * on the header name, and each branch decodes the payload string with Gson and catches its own
 * exceptions, returning null on failure. Any other name also returns null.
 */
package com.baidu.spil.ai.assistant.protocol.directive.parser;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerMusicChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerWeatherItem;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.card.ApiConstants;
import com.baidu.spil.sdk.httplibrary.directive.card.RenderPlayerInfoPayload;
import com.baidu.spil.sdk.httplibrary.directive.card.RenderWeatherPayload;
import com.google.gson.Gson;

import java.util.List;

/**
 * 屏幕卡片命令的解析
 */

public class ScreenParser extends BaseParser {

    private static final String TAG = "ScreenParser";

    private Gson gson = new Gson();

    public ScreenParser() {
        super("ai.dueros.device_interface.screen_extended_card");
    }

    @Override
    public BaseChatItem parseDirective(Directive directive) {
        if (directive == null) {
            LogUtil.logError(TAG, "directive == null");
            return null;
        }
        // Only the header name is checked here; the namespace match was already made by the
        // caller's lookup.
        String name = directive.getHeader().getName();
        if (ApiConstants.Directives.RenderWeather.NAME.equals(name)) {
            return parseWeatherDirective(directive);
        } else if (ApiConstants.Directives.RenderPlayerInfo.NAME.equals(name)) {
            return parsePlayerDirective(directive);
        }
        return null;
    }

    /**
     * Searches the forecast list for the entry whose date equals askingDate and copies only that
     * entry's fields. With no match, a missing or empty list, or an empty askingDate, the item
     * still comes back with just the city set.
     */
    private BaseChatItem parseWeatherDirective(Directive directive) {
        try {
            String value = directive.getPayload();
            RenderWeatherPayload payload = gson.fromJson(value, RenderWeatherPayload.class);
            // If Gson yields null (a null payload string does), reading payload.city throws and
            // the catch below turns it into a null result.
            LogUtil.logDebug(TAG, "parseMessage city = " + payload.city);
            if (payload.weatherForecast != null && payload.weatherForecast.size() > 0) {
                LogUtil.logDebug(TAG, "parseMessage imageSrc = " + payload.weatherForecast.get(0).weatherIcon.src);
            }

            DuerWeatherItem duerWeatherItem = new DuerWeatherItem();
            duerWeatherItem.setCity(payload.city);
            List<RenderWeatherPayload.WeatherForecast> weatherForecasts = payload.weatherForecast;
            String askingDate = payload.askingDate;
            if (weatherForecasts != null && weatherForecasts.size() > 0 && !TextUtils.isEmpty(askingDate)) {
                // The first forecast whose date matches is used, and the loop stops there.
                for (RenderWeatherPayload.WeatherForecast weatherForecast : weatherForecasts) {
                    if (askingDate.equals(weatherForecast.date)) {
                        duerWeatherItem.setDate(weatherForecast.lowTemperature);
                        duerWeatherItem.setTemperature(weatherForecast.highTemperature);
                        duerWeatherItem.setWind(weatherForecast.weatherIcon.src);
                        duerWeatherItem.setHumidity(weatherForecast.currentTemperature);
                        duerWeatherItem.setAirQuality(weatherForecast.weatherCondition);
                        break;
                    }
                }
            } else {
                LogUtil.logError(TAG, "either weatherForecasts or askingDate is null or empty");
            }
            return duerWeatherItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logError(TAG, "gson parser error");
        return null;
    }


    /**
     * Reads the title, first subtext and art source from the payload content. The first subtext
     * goes into the item's title and the payload title into its source. A missing content or art
     * object throws inside the try and yields null.
     */
    private BaseChatItem parsePlayerDirective(Directive directive) {
        try {
            RenderPlayerInfoPayload renderPlayerInfoPayload = gson.fromJson(directive.getPayload(),
                    RenderPlayerInfoPayload.class);
            String title = renderPlayerInfoPayload.getContent().getTitle();
            String subTitle = renderPlayerInfoPayload.getContent().getTitleSubtext1();
            renderPlayerInfoPayload.getContent().getTitleSubtext2();
            String src = renderPlayerInfoPayload.getContent().getArt().getSrc();

            DuerMusicChatItem musicChatItem = new DuerMusicChatItem();
            musicChatItem.setTitle(subTitle);
            musicChatItem.setSource(title);
            musicChatItem.setLink(src);

            return musicChatItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logError(TAG, "parsePlayerDirective error");
        return null;
    }
}
