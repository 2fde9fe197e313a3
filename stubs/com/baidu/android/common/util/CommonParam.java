// Stand-in for the Baidu common utils bundled with Baidu SDKs (not served): the device's CUID,
// an id that stays the same for one device and app install.
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

public class CommonParam {
    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String base = context.getPackageName() + "|" + (androidId == null ? "0" : androidId);
        return Util.toMd5(base.getBytes(), true) + "|0";
    }
}
