/*
 * Shows centered toasts with a custom layout and keeps the latest one in a static field, so each
 * new message cancels the one before it. showToast does the work on the main thread and posts it
 * to the main looper when called from another thread. showToastInternal and showToastById each
 * build a new toast from the customer_toast layout and show it. Empty text is logged as an error,
 * and nothing is shown.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;

public class CustomerToast {
    /**
     * The latest toast shown, shared by all callers; null until the first toast.
     */
    private static Toast toast = null;

    private static Toast createToast(Context ctx, CharSequence text, int duration) {
        // toString drops any spans, so styled text shows as plain text.
        View layout = createToastView(ctx, text.toString());

        // The toast itself uses the application context, while its view is inflated with the
        // caller's context.
        Toast toast = new Toast(ctx.getApplicationContext());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // Comparing threads lets a call already on the main thread show at once instead of waiting
        // for a posted Runnable.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastInternal(context, text, duration);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(context, text, duration);
                }
            });
        }
    }

    private static void showToastInternal(final Context context, final CharSequence text, final int duration) {
        if (!TextUtils.isEmpty(text)) {

            // Both branches create a new toast; the else branch first cancels the one still
            // showing, so messages replace each other instead of queuing.
            if (null == toast) {
                LogUtil.logDebug("CustomerToast", "mToast == null");
                toast = createToast(context, text, duration);
                toast.show();
            } else {
                LogUtil.logDebug("CustomerToast", "mToast != null");
                toast.cancel();
                toast = createToast(context, text, duration);
                toast.show();
            }
        } else {
            LogUtil.logError("CustomerToast", "text is empty");
        }
    }

    public static void showToastById(Context context, int resourceId, int duration) {
        // Unlike showToast, this runs on the calling thread with no main-looper check.
        CharSequence text = context.getString(resourceId);

        if (!TextUtils.isEmpty(text)) {
            if (null == toast) {
                LogUtil.logDebug("CustomerToast", "mToast == null");
                toast = createToast(context, text, duration);
                toast.show();
            } else {
                LogUtil.logDebug("CustomerToast", "mToast != null");
                toast.cancel();
                toast = createToast(context, text, duration);
                toast.show();
            }
        } else {
            LogUtil.logError("CustomerToast", "text is empty");
        }
    }

    private static View createToastView(Context context, String message) {
        View layout = LayoutInflater.from(context).inflate(R.layout.customer_toast, null);

        TextView textView = (TextView) layout.findViewById(R.id.message);
        textView.setText(message);

        return layout;
    }
}
