package com.baidu.spil.ai.assistant.network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.ASApplication;

/**
 * Uses the default SharedPreferences of the application instance, not of any activity.
 */
public class SPWifiDataStore implements WifiDataStore {

    private SharedPreferences preferences;

    public SPWifiDataStore() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(
                ASApplication.getInstance());
    }

}
