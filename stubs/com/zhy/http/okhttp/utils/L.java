// Stand-in for okhttputils 2.x (not served): its debug log switch.
package com.zhy.http.okhttp.utils;

import android.util.Log;

public class L {
    public static boolean debug = false;

    public static void d(String msg) {
        if (debug) {
            Log.d("OkHttp", msg);
        }
    }
}
