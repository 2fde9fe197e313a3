package com.baidu.speech.spil.sdk.tts.utility;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

public class Device {

    /**
     * The device id sent to the synthesis server as cuid: the Baidu CUID of this device and app.
     */
    public static String getDeviceID(Context context) {
        return CommonParam.getCUID(context);
    }
}
