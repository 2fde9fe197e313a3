package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;

/**
 * Short toasts for the whole app. Every method may be called from any thread: the toast is shown
 * on the main thread. Calls without a context use the application context. An empty text shows
 * nothing.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(String text) {
        showToast(ASApplication.getContext(), text);
    }

    public static void showToast(int resId) {
        Context context = ASApplication.getContext();
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /*
     * Names other versions of this class used; callers across the app still call them.
     */
    public static void show(Context context, String text) { showToast(context, text); }

    public static void show(String text) { showToast(text); }

    public static void showAppToast(String text) { showToast(text); }

    public static void showMessage(String text) { showToast(text); }

    public static void showText(String text) { showToast(text); }

    public static void show(int resId) { showToast(resId); }

    public static void showToastById(int resId) { showToast(resId); }

    public static void showTextRes(int resId) { showToast(resId); }

    public static void showToastRes(int resId) { showToast(resId); }

    /**
     * A request that failed without a usable answer.
     */
    public static void show() { showToast(R.string.network_error); }

    public static void showNetworkError() { showToast(R.string.network_error); }

    public static void showRequestFailed() { showToast(R.string.network_error); }

    public static void showDefaultError() { showToast(R.string.network_error); }

    /**
     * No network is connected.
     */
    public static void showNoNetwork() { showToast(R.string.net_not_connected); }

    public static void showNoNetworkToast() { showToast(R.string.net_not_connected); }

    public static void showNetworkUnavailable() { showToast(R.string.net_not_connected); }

    public static void showNetworkUnavailableToast() { showToast(R.string.net_not_connected); }
}
