/*
 * Keeps one TextView overlay that a bound service adds to and removes from the WindowManager. Each
 * bind or rebind calls showFloatingWindow, which picks the label from PhoneState at that moment
 * and adds the view; the binder lets clients show or hide it again, a tap hides it and opens the
 * call screen, and onDestroy removes it. The isShowing flag, shared by every path, keeps addView
 * and removeView paired so the view is never added twice or removed while absent.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

/**
 * 通话悬浮窗. While a call screen is left (Home, Recents, the scale button), a small overlay shows
 * the call state; tapping it hides it and reopens PhoneDialogActivity. Binding shows the window,
 * stopping the service removes it.
 */
public class FloatWindowService extends Service {

    private static final String TAG = FloatWindowService.class.getSimpleName();
    private final ServiceBinder binder = new ServiceBinder();
    private WindowManager windowManager;
    private TextView floatView;
    /**
     * True only between a successful addView and the matching removeView.
     */
    private boolean isShowing = false;

    public class ServiceBinder extends Binder {

        public void showFloatingWindow() {
            FloatWindowService.this.showFloatingWindow();
        }

        public void hidFloatingWindow() {
            FloatWindowService.this.hideFloatingWindow();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatView = new TextView(this);
        floatView.setBackgroundResource(R.color.common_blue);
        floatView.setTextColor(getResources().getColor(R.color.white));
        floatView.setTextSize(16);
        // 12 dp in pixels, truncated: at density 2.75 this gives 33 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        floatView.setPadding(padding, padding, padding, padding);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed before the call screen opens, so it does not sit above
                // it.
                hideFloatingWindow();
                PhoneUtils.toPhoneDialogActivity(FloatWindowService.this);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        showFloatingWindow();
        return binder;
    }

    /**
     * Returning true makes a later bind call onRebind, which shows the window again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        showFloatingWindow();
    }

    @Override
    public void onDestroy() {
        hideFloatingWindow();
        super.onDestroy();
    }

    private void showFloatingWindow() {
        if (isShowing) {
            return;
        }
        // State code 2 gives the in-call text, otherwise isCall gives the waiting text, otherwise
        // the generic tip; the label is set only here, so it does not change while the view stays
        // shown.
        if (PhoneState.getInstance().getCurrentState() == 2) {
            floatView.setText(R.string.c_phone_coming_tips_calling);
        } else if (PhoneState.getInstance().isCall()) {
            floatView.setText(R.string.c_phone_coming_tip_wait_accept_short_1);
        } else {
            floatView.setText(R.string.c_phone_coming_tips);
        }
        // Apps targeting Android 8.0 or later cannot use TYPE_PHONE for overlays, so newer systems
        // get TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        try {
            windowManager.addView(floatView, params);
            isShowing = true;
        } catch (Exception e) {
            // A failed add, such as one refused for lack of overlay permission, leaves isShowing
            // false, so a later show tries again.
            LogUtil.logError(TAG, "show floating window failed " + e);
        }
    }

    private void hideFloatingWindow() {
        if (isShowing) {
            windowManager.removeView(floatView);
            isShowing = false;
        }
    }
}
