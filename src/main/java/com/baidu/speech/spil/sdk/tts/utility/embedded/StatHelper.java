package com.baidu.speech.spil.sdk.tts.utility.embedded;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.Device;
import com.baidu.speech.spil.sdk.tts.utility.SpeechConstants;

public class StatHelper {

    /**
     * Describes this app and device for the license request: package, app version, cuid, SDK
     * version, OS version and model, and the app id when one is given.
     */
    public static String getStatHeader(Context context, String appId) {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SpeechLogger.logW("package not found: " + e);
        }
        StringBuilder header = new StringBuilder();
        header.append("pkg=").append(context.getPackageName());
        header.append("&app_ver=").append(appVersion);
        header.append("&cuid=").append(Device.getDeviceID(context));
        header.append("&sdk_ver=").append(SpeechConstants.VERSION_NAME);
        header.append("&os=android&os_ver=").append(Build.VERSION.RELEASE);
        header.append("&model=").append(Build.MODEL);
        if (appId != null) {
            header.append("&appid=").append(appId);
        }
        return header.toString();
    }

    /**
     * No statistics server is named in the SDK, so the rows stay in SynthesizeResultDb and this
     * only logs the request.
     */
    public static void uploadStatDatas(Context context, String appId) {
        SpeechLogger.logD("stat upload skipped: " + getStatHeader(context, appId));
    }
}
