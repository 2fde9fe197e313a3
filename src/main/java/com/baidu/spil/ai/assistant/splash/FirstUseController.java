/*
 * Decides, for each signed-in user, whether to show the mask picture screen on first use or go
 * straight to the home screen. The flag is stored in the default shared preferences under the user
 * id. The singleton is created lazily with double-checked locking.
 */
package com.baidu.spil.ai.assistant.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.ActivityUtil;

public class FirstUseController {
    private FirstUseController() {
    }
    
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FirstUseController sInstance = null;
    
    public static FirstUseController getInstance() {
        if (sInstance == null) {
            synchronized (FirstUseController.class) {
                if (sInstance == null) {
                    sInstance = new FirstUseController();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * 根据是不是第一次使用，来进行启动流程
     */
    public void startFirstUseFlow(final Context context) {
        final String key = AccountManager.getInstance().getUserId();
        
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ASApplication.getInstance());
        // A missing key counts as first use, so each new user id starts out true.
        boolean isFirst = sp.getBoolean(key, true);
        if (isFirst) {
            SharedPreferences.Editor editor = sp.edit();
            // The flag is cleared before the screen opens, so the next call for this user goes
            // home; apply writes to disk in the background.
            editor.putBoolean(key, false);
            editor.apply();
            Intent intent = new Intent(context, MaskPicActivity.class);
            context.startActivity(intent);

        } else {
            ActivityUtil.startHomeActivity(context);
        }
    }
}
