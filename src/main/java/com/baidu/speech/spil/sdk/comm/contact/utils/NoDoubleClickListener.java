/*
 * Abstract click listener: subclasses implement onMultiClick, and onClick forwards a click only
 * when at least one second of elapsed realtime has passed since the last forwarded one.
 */
package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：a click within MIN_CLICK_DELAY_TIME ms of the last handled one is ignored.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus the delay lets the very first click through even when elapsedRealtime is
     * still below 1000.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Only forwarded clicks move the window: clicks at 0, 600 and 1100 ms run at 0 and at
            // 1100.
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
