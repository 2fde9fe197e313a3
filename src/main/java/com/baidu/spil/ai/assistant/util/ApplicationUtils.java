/*
 * Loads the application's default SharedPreferences once per instance at construction and keeps
 * them in a private field, next to a boolean flag that starts false.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.ASApplication;

public class ApplicationUtils {

    private SharedPreferences preferences;
    private boolean enabled = false;

    public ApplicationUtils() {
        preferences = PreferenceManager.getDefaultSharedPreferences(ASApplication.getInstance());
    }

}
