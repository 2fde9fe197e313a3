/*
 * Starts the Crab SDK for the application with a fixed app key and ties the SDK's debug mode to
 * the library's debug flag.
 */
package com.baidu.duer.smartmate.statistic;

import android.app.Application;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.duer.libcore.Config;

public class CrabHelper {
    public static void init(Application application) {
        // param1: Application
        // param2: Crab 分配的唯一标识
        CrabSDK.init(application, "YOUR_CRAB_APP_KEY");
        // debug模式
        CrabSDK.setDebugMode(Config.isDebug());
    }
}
