/*
 * Posts runnables to the main thread's looper, either right away or after a delay, using a new
 * Handler for each call.
 */
package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadUtils {

    public static void postUI(Runnable runnable) {
        // A delay of 0 still queues the runnable; it is never run inline on the calling thread.
        postUI(runnable, 0);
    }

    /**
     * 发送到主线程执行
     */
    public static void postUI(Runnable runnable, long delayMill) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delayMill);
    }
}
