/*
 * Reads facts about the installed app: the version name and code of its own package, with
 * fallbacks when the package lookup fails, and whether the build is debuggable.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version and build facts of the installed app.
 */
public class PackageUtil {

    /**
     * Looks up the app's own package with no extra flags; a NameNotFoundException is logged and
     * turned into null, which both version getters check for before use.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("PackageUtil", "getPackageInfo " + e.getMessage());
            return null;
        }
    }

    /**
     * The version name, or "" when unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version code, or 1 when unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 1 : info.versionCode;
    }

    /**
     * Tests the debuggable bit of the application info, which needs no package lookup and so has
     * no failure path.
     */
    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
