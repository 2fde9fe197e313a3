/*
 * Shows a short toast directly when called on the main looper's thread; otherwise it posts the
 * same call to a Handler on the main looper.
 */
package com.baidu.duer.libcore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        // A null context or message returns without showing anything.
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // The resource string is resolved on the calling thread, before any posting.
            showToast(context, context.getString(resId));
        }
    }
}
