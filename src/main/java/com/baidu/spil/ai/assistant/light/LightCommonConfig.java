/*
 * Holds one lighting mode's settings as strings, so Gson can write just the @Expose fields as
 * request JSON. Most setters notify observers of onChangedObservable after changing a field.
 * Boolean flags are stored as "1" or "0", and the time string maps to a picker index in steps of
 * 600.
 */
package com.baidu.spil.ai.assistant.light;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.Observable;

/**
 * 灯光配置
 */

public class LightCommonConfig {

    /**
     * Excluded from both Gson directions, so the observable is never written to or read from JSON.
     * The override calls setChanged first because java.util.Observable ignores notifyObservers
     * unless its changed flag is set.
     */
    @Expose(deserialize = false, serialize = false)
    final Observable onChangedObservable = new Observable() {
        @Override
        public void notifyObservers() {
            super.setChanged();
            super.notifyObservers();
        }
    };
    @Expose
    String start = "0";

    @Expose
    String color = "red";

    @Expose
    String lightSwitch = "0";

    @Expose
    String lightIntensity = "5";

    @Expose
    String musicUrl = "";

    @Expose
    String musicSwitch = "0";

    @Expose
    String musicName = "";

    @Expose
    String audioItemId = "";

    @Expose
    String offsetInMilliseconds = "";

    @Expose
    String musicToken = "";

    @Expose
    String time = "6000";

    public boolean isStart() {
        return "1".equals(start);
    }

    public void setStart(boolean start) {
        this.start = start ? "1" : "0";
        onChangedObservable.notifyObservers();
    }

    public void setLightSwitch(boolean enable) {
        lightSwitch = enable ? "1" : "0";
        onChangedObservable.notifyObservers();
    }

    public String getColor() {
        return color;
    }

    public void setMusicInfo(String name, String url, String token) {
        musicName = name;
        musicUrl = url;
        musicToken = token;
        onChangedObservable.notifyObservers();
    }

    public void setMusicSwitch(boolean enable) {
        musicSwitch = enable ? "1" : "0";
        onChangedObservable.notifyObservers();
    }

    public boolean isMusicSwitch() {
        return "1".equals(musicSwitch);
    }

    public int getTimeIndex() {
        // Maps time to an index as time / 600 - 1, so "1800" gives 2 and "6000" gives 9; an empty
        // time gives 3.
        return TextUtils.isEmpty(time) ? 3 : Integer.parseInt(time) / 600 - 1;
    }

    public int getLightIntensity() {
        int n = 3;
        try {
            // Falls back to 3 when the string is empty or cannot be parsed; the catch swallows the
            // parse error.
            n = TextUtils.isEmpty(lightIntensity) ? 3 : Integer.parseInt(lightIntensity);
        } catch (Exception ignore) {}
        return n;
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = "" + lightIntensity;
        onChangedObservable.notifyObservers();
    }

    public void setTimeIndex(Integer index) {
        // Inverse of getTimeIndex: index 2 gives (2 + 1) * 600 = "1800".
        time = "" + (index + 1) * 600;
        onChangedObservable.notifyObservers();
    }

    public void setColor(String color) {
        this.color = color;
        onChangedObservable.notifyObservers();
    }

    public boolean isLightSwitch() {
        return "1".equals(lightSwitch);
    }

    public void setTime(int value) {
        // Unlike the other setters this does not notify observers, so a redraw needs another
        // notifying setter to follow.
        this.time = "" + value;
    }
}
