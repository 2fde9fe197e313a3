/*
 * Binds the flat weather card of pushed messages: seven string fields for one city at one level,
 * with no forecast list. The icon is given directly as a string rather than as an object.
 */
package com.baidu.spil.sdk.httplibrary.message.card;

/**
 * Flat weather card payload of a pushed message: {"city", "weatherIcon", "lowTemperature",
 * "highTemperature", "currentTemperature", "weatherCondition", "description"}.
 */
public class RenderWeatherPayload {

    private String city;
    private String weatherIcon;
    /**
     * Temperatures stay strings, so any unit or sign in them passes through unchanged.
     */
    private String lowTemperature;
    private String highTemperature;
    private String currentTemperature;
    private String weatherCondition;
    /**
     * description has no counterpart in the directive weather payload.
     */
    private String description;

    public String getCity() {
        return city;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public String getCurrentTemperature() {
        return currentTemperature;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public String getDescription() {
        return description;
    }
}
