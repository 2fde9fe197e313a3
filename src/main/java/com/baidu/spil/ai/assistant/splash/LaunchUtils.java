/*
 * Static helpers for launch decisions. One pair stores and reads a flag for whether the permission
 * screen was shown. The others read install and update times from PackageManager and compare them
 * to detect a fresh install.
 */
package com.baidu.spil.ai.assistant.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.util.LogUtil;

public class LaunchUtils {

    /**
     * Initialized when the class first loads, so ASApplication.getInstance must already return the
     * application before any method here is used.
     */
    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ASApplication.getInstance());
    public static boolean isPermissionShown() {
        return preferences.getBoolean("show_permission", false);
    }

    public static void setPermissionShown(boolean isShown) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_permission", isShown);
        // commit writes synchronously, so the flag is already stored when this method returns.
        editor.commit();
    }

    public static boolean isFreshInstall(Context context) {
        // Equal times mean the package has not been updated since install. For example, install
        // time T with no update gives T == T and true, while a later update makes the last-update
        // time larger and gives false. If both lookups fail, both return 0 and this also yields
        // true.
        return getFirstInstallTime(context) == getLastUpdateTime(context);
    }

    /**
     * 获取当前app首次安装的时间
     * @param context 当前app的context
     */
    public static long getFirstInstallTime(Context context) {
        // Stays 0 when the package lookup throws.
        long firstInstallTime = 0L;
        String packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            firstInstallTime = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logDebug("getPackageFirstInstallTime " + firstInstallTime);
        return firstInstallTime;
    }

    /**
     * 获取当前app最后一次更新安装的时间
     * @param context 当前app的context
     */
    public static long getLastUpdateTime(Context context) {
        long lastUpdateTime = 0L;
        String packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            lastUpdateTime = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logDebug("getPackageLastUpdateTime " + lastUpdateTime);
        return lastUpdateTime;
    }

}
