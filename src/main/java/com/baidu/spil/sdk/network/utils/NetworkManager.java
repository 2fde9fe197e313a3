package com.baidu.spil.sdk.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.baidu.spil.sdk.network.bean.WifiEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Networking state in the "network_manager" SharedPreferences: the remembered Wi-Fi passwords
 * (one key per SSID), whether the speaker must register again, and the speaker's device info as
 * JSON under "device_info" (read only; nothing in this class writes it).
 */
public class NetworkManager {

    private static final String WIFI_PREFIX = "wifi_";
    private static final String DEVICE_INFO = "device_info";
    private static final String NEED_RE_REGISTER = "need_re_register";

    private static NetworkManager instance;

    private final SharedPreferences preferences;

    private final Gson gson = new Gson();

    private NetworkManager(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("network_manager", Context.MODE_PRIVATE);
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * The remembered entry for the SSID, or null.
     */
    public WifiEntity getWifiEntity(String ssid) {
        String password = preferences.getString(WIFI_PREFIX + ssid, null);
        if (password == null) {
            return null;
        }
        WifiEntity entity = new WifiEntity();
        entity.setSsid(ssid);
        entity.setPassword(password);
        return entity;
    }

    public void addWifiEntity(WifiEntity entity) {
        preferences.edit().putString(WIFI_PREFIX + entity.getSsid(), entity.getPassword()).apply();
    }

    public void removeWifiEntity(WifiEntity entity) {
        preferences.edit().remove(WIFI_PREFIX + entity.getSsid()).apply();
    }

    /**
     * The stored device info, or null when none is stored or it does not parse.
     */
    public SpeakerResult getDeviceInfo() {
        String json = preferences.getString(DEVICE_INFO, null);
        try {
            return json == null ? null : gson.fromJson(json, SpeakerResult.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public boolean isNeedReRegister() {
        return preferences.getBoolean(NEED_RE_REGISTER, false);
    }

    public void setNeedReRegister(boolean needReRegister) {
        preferences.edit().putBoolean(NEED_RE_REGISTER, needReRegister).apply();
    }
}
