/*
 * Reads the saved Wi-Fi list from the app's default shared preferences and decodes it from JSON
 * with Gson, returning an empty list when nothing is stored.
 */
package com.baidu.spil.ai.assistant.network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.ASApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SPWifiDataStore implements WifiDataStore {

    private SharedPreferences preferences;

    public SPWifiDataStore() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(
                ASApplication.getInstance());
    }

    /**
     * The saved networks, kept as a JSON list under "wifi_list"; empty when none are saved.
     */
    public List<WifiBean> loadWifiList() {
        String json = preferences.getString("wifi_list", null);
        if (json == null) {
            return new ArrayList<WifiBean>();
        }
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds WifiBean
        // elements instead of plain maps.
        return new Gson().fromJson(json, new TypeToken<List<WifiBean>>() {
        }.getType());
    }

}
