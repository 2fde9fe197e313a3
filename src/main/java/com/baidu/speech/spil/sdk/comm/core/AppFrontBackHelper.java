/*
 * Tracks whether the app is visible by counting activity start and stop callbacks after
 * register(). The listener and the count live in this instance; the lifecycle callbacks change the
 * count and call onFront or onBack when it crosses zero.
 */
package com.baidu.speech.spil.sdk.comm.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用前后台切换监听：counts started activities; going from 0 to 1 is onFront, from 1 to 0 is
 * onBack. The count starts at 0 when registering, even while an activity is already started.
 */
public class AppFrontBackHelper {

    private OnAppStatusListener listener;
    /**
     * Changed only from lifecycle callbacks, which Android delivers on the main thread, so it
     * needs no synchronization.
     */
    private int activityStartCount = 0;

    public void register(Application application, OnAppStatusListener listener) {
        this.listener = listener;
        // The callbacks object is created along with the instance, so it already exists when
        // register passes it.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // When one activity opens another, the new one starts before the old one
                    // stops, so the count goes 1, 2, 1 and neither onBack nor onFront fires.
                    activityStartCount++;
                    if (activityStartCount == 1 && listener != null) {
                        listener.onFront();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // An activity started before register() stops without having been counted.
                    if (activityStartCount == 0) {
                        return;
                    }
                    // For example, with A started after register, starting B gives 2, stopping A
                    // gives 1, and stopping B gives 0, which calls onBack.
                    activityStartCount--;
                    if (activityStartCount == 0 && listener != null) {
                        listener.onBack();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /**
     * Supplied to register; both methods run on the main thread from the lifecycle callbacks.
     */
    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
