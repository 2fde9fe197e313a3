package com.baidu.speech.spil.sdk.comm.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.baidu.spil.ai.assistant.ASApplication;

/**
 * 悬浮窗权限
 */
public class FloatWindowPermissionChecker {

    /**
     * Below API 23 the overlay permission is granted at install.
     */
    public static boolean checkFloatWindowPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ASApplication.getContext());
    }

    /**
     * Opens the system page where the user allows this app to draw over other apps.
     */
    public static void askForFloatWindowPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }
}
