/*
 * Process-wide singleton that starts MaskPicActivity at most once per user id. It records in the
 * default shared preferences which ids have already seen the mask.
 */
package com.baidu.spil.ai.assistant.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;

public class FirstMaskController {

    private static volatile FirstMaskController instance;

    private FirstMaskController() {

    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when the first
     * calls come from several threads.
     */
    public static FirstMaskController getInstance() {
        if (instance == null) {
            synchronized (FirstMaskController.class) {
                if (instance == null) {
                    instance = new FirstMaskController();
                }
            }
        }
        return instance;
    }


    public void showMaskIfFirstLaunch(Context context) {
        String uid = AccountManager.getInstance().getUid();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ASApplication.getInstance());
        // The uid is the preference key, and an absent key reads as true. The first call for a
        // given uid stores false and shows the mask, so later calls for that uid skip it.
        boolean isFirst = sharedPreferences.getBoolean(uid, true);
        if (isFirst) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(uid, false);
            editor.apply();
            context.startActivity(new Intent(context, MaskPicActivity.class));
        }

    }
}
