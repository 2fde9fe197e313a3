/*
 * Registers itself with the Application for activity lifecycle events, keeping a list of created
 * activities and a count of started ones. Only the count's steps between 0 and 1 fire the
 * registered callbacks, and finishAll walks the activity list. One static instance is kept;
 * getInstance replaces it when a different Application is passed.
 */
package com.baidu.duer.libcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's live activities and tells callbacks when the app as a whole moves to the
 * foreground (first activity started) or the background (last activity stopped).
 */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onSwitchToForeground();

        void onSwitchToBackground();
    }

    private static LifecycleMonitor instance;

    /**
     * Copy-on-write, so a dispatch loop iterates a snapshot, and a callback added during a switch
     * is not called in that pass.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Filled by onActivityCreated and emptied by onActivityDestroyed or finishAll; iteration works
     * on a snapshot.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Number of activities between onActivityStarted and onActivityStopped; the guard in
     * onActivityStopped keeps it from going below 0.
     */
    private int startedCount = 0;

    private final Application application;

    private LifecycleMonitor(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * One monitor per Application (a test host starts a new Application for each test).
     */
    public static synchronized LifecycleMonitor getInstance(Application application) {
        // Compared by identity, so only the same Application object reuses the monitor.
        if (instance == null || instance.application != application) {
            instance = new LifecycleMonitor(application);
        }
        return instance;
    }

    public void addCallback(Callback callback) {
        // Null and already-added callbacks are ignored, so each callback is told once per switch.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Finishes every activity that is still alive.
     */
    public void finishAll() {
        // Loops over a snapshot, so removals made by onActivityDestroyed while activities finish
        // do not disturb it.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied at once rather than waiting for each onActivityDestroyed.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: callbacks fire only on the 0 to 1 step, e.g. when the first activity
        // starts, not when a second starts on top of it.
        if (startedCount++ == 0) {
            for (Callback callback : callbacks) {
                callback.onSwitchToForeground();
            }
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
        // The guard stops a stop without a matching start from driving the count negative;
        // callbacks fire only on the 1 to 0 step.
        if (startedCount > 0 && --startedCount == 0) {
            for (Callback callback : callbacks) {
                callback.onSwitchToBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
