package com.baidu.spil.ai.assistant;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.speech.spil.sdk.comm.contact.activity.AddContactDialogActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the activities of the app (registered by ASApplication): which are alive, how many are
 * started (visible) and resumed (in the foreground). It also holds two flags that outlive a
 * screen: the network setup that is running, and an add-contact request that arrived by push
 * while the app was in the background, shown when the main screen comes to the foreground again.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MyLifecycleHandler";

    private static volatile MyLifecycleHandler instance;

    private final List<Activity> activities = new ArrayList<Activity>();
    private int started;
    private int resumed;
    private volatile boolean configuringNetwork;
    private boolean pendingAddContact;
    private String pendingAddContactTips;

    /**
     * Told when the app as a whole becomes visible or hidden.
     */
    public interface ApplicationVisibleListener {
        void onVisibilityChanged(boolean visible);
    }

    private MyLifecycleHandler() {
    }

    public static MyLifecycleHandler getInstance() {
        if (instance == null) {
            synchronized (MyLifecycleHandler.class) {
                if (instance == null) {
                    instance = new MyLifecycleHandler();
                }
            }
        }
        return instance;
    }

    /**
     * True while at least one activity of the app is started.
     */
    public boolean isVisible() {
        return started > 0;
    }

    /**
     * True while an activity of the app is resumed.
     */
    public boolean isInForeground() {
        return resumed > 0;
    }

    /**
     * True while the network setup (NetworkProxyActivity) runs; the login is not started then.
     */
    public boolean isNetworkActivityFront() {
        return configuringNetwork;
    }

    public void setConfiguringNetwork(boolean configuringNetwork) {
        this.configuringNetwork = configuringNetwork;
    }

    /**
     * Keeps an add-contact request until the main screen is resumed.
     */
    public synchronized void setPendingAddContact(boolean pending, String tips) {
        pendingAddContact = pending;
        pendingAddContactTips = tips;
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        showPendingAddContact(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    private synchronized void showPendingAddContact(Activity activity) {
        if (pendingAddContact && activity instanceof MainActivity) {
            LogUtil.logDebug(TAG, "show pending add contact");
            pendingAddContact = false;
            Intent intent = new Intent(activity, AddContactDialogActivity.class);
            intent.putExtra("add_tips", pendingAddContactTips);
            activity.startActivity(intent);
        }
    }
}
