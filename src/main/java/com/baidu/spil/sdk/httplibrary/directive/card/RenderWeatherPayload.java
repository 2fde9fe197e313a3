/*
 * Fields are public with no getters, so callers read them directly, and temperatures stay strings
 * exactly as sent.
 */
package com.baidu.spil.sdk.httplibrary.directive.card;

import java.util.List;

/**
 * Payload of RenderWeather: {"city", "askingDate", "weatherForecast": [{"date", "weatherIcon":
 * {"src"}, "lowTemperature", "highTemperature", "currentTemperature", "weatherCondition"}]}.
 */
public class RenderWeatherPayload {

    public String city;
    public String askingDate;
    public List<WeatherForecast> weatherForecast;

    public static class WeatherForecast {
        public String date;
        /**
         * The icon is an Image object holding src, not a plain string as in the message weather
         * card.
         */
        public Image weatherIcon;
        public String lowTemperature;
        public String highTemperature;
        public String currentTemperature;
        public String weatherCondition;
    }

    public static class Image {
        public String src;
    }
}
