/*
 * Turns five quick clicks on a view into one callback. Each click is also logged as an analytics
 * event. The singleton's shared state counts clicks that land on the same view within 500 ms of
 * the previous one. Because that state lives in the singleton, clicks on different views wired
 * through it reset each other's counts.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.view.View;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;

public class ShowHideInfoUtil {
    private static final String TAG = ShowHideInfoUtil.class.getSimpleName();
    private static volatile ShowHideInfoUtil instance;

    /**
     * Held weakly so that the last clicked view can still be garbage collected.
     */
    private WeakReference<View> lastView;
    private long lastClickTime = 0;
    private int clickCount = 0;

    private ShowHideInfoUtil() {
    }

    public static ShowHideInfoUtil getInstance() {
        if (instance == null) {
            synchronized (ShowHideInfoUtil.class) {
                if (instance == null) {
                    instance = new ShowHideInfoUtil();
                }
            }
        }
        return instance;
    }

    public void setMultiClickListener(final View target, final OnClicksListener listener) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug(TAG, "onClick");
                Context context = target.getContext();
                if (context != null) {
                    StatService.onEvent(context,"Click_Mes_Bubble_Received_CR","音箱气泡",1);
                } else {
                    LogUtil.logError(TAG, "context is null, can not send statics");
                }
                if (lastView == null) {
                    lastView = new WeakReference<View>(view);
                    lastClickTime = System.currentTimeMillis();
                    clickCount = 1;
                } else {
                    // A click extends the run only if it hits the same target as the last click
                    // within 500 ms; otherwise a new run starts at 1. For example, clicks at 0,
                    // 300, 700, 1100 and 1400 ms give counts 1 to 5 and fire the listener.
                    if (target == lastView.get() && System.currentTimeMillis() - lastClickTime <= 500) {
                        clickCount++;
                    } else {
                        clickCount = 1;
                    }
                    lastClickTime = System.currentTimeMillis();
                    lastView = new WeakReference<View>(view);
                }
                if (clickCount >= 5 && listener != null) {
                    // Resetting to 0 means the next click counts as 1 whether it is quick or slow,
                    // so five more clicks are needed to fire again.
                    clickCount = 0;
                    listener.onClick();
                }
            }
        });
    }

    /**
     * The name another version of this class used; the info flow still calls it.
     */
    public void setOnClicksListener(View target, OnClicksListener listener) {
        setMultiClickListener(target, listener);
    }

    public interface OnClicksListener {
        void onClick();
    }
}
