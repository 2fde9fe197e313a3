/*
 * Starts the push service with the API key from the app's meta-data, using a static counter to
 * limit consecutive failed restarts.
 */
package com.baidu.spil.ai.assistant.push;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;

public class PushSDKHelper {

    private static final String TAG = PushSDKHelper.class.getSimpleName();

    private static int retryCount = 0;

    /**
     * A true result resets the counter to 0 and a false one adds one; startWork runs only while
     * the count is below 10. Nine failures in a row still restart the service, but the tenth does
     * not, and further false calls only raise the count until a true call resets it.
     */
    public static void startPush(Context context, boolean result) {
        if (result) {
            retryCount = 0;
        } else {
            retryCount++;
        }

        LogUtil.logDebug(TAG, "retry count = " + retryCount);
        if (retryCount < 10) {
            enableThirdPartyProxies(context);
            PushManager.startWork(context, 0, Utils.getMetaValue(context,
                    "baidu_api_key"));
        }
    }

    private static void enableThirdPartyProxies(Context context) {
        PushManager.enableHuaweiProxy(context, true);
        String xmid = "YOUR_XIAOMI_APP_ID";
        String xmkey = "YOUR_XIAOMI_APP_KEY";
        PushManager.enableXiaomiProxy(context, true, xmid, xmkey);
        String meizuAppid = "YOUR_MEIZU_APP_ID";
        String meizuKey = "YOUR_MEIZU_APP_KEY";
        PushManager.enableMeizuProxy(context, false, meizuAppid, meizuKey);
    }

}
