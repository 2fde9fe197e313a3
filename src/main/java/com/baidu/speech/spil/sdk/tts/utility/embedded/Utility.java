/*
 * Tells whether the running app, or the process calling into it, holds a given Android permission.
 */
package com.baidu.speech.spil.sdk.tts.utility.embedded;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
