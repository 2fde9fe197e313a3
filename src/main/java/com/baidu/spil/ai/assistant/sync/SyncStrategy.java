/*
 * Forwards app visibility changes to a single optional SyncListener as a sync on/off flag, visible
 * as true and hidden as false. Nothing is forwarded while listener is null.
 */
package com.baidu.spil.ai.assistant.sync;

import com.baidu.spil.ai.assistant.MyLifecycleHandler;

public class SyncStrategy implements MyLifecycleHandler.ApplicationVisibleListener, ISyncStrategy {

    private static final String logTag = SyncStrategy.class.getSimpleName();
    private SyncListener listener;

    public void notifyListener(boolean isSync) {
        if (null != listener) {
            listener.onSyncChanged(isSync);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            notifyListener(true);
        } else {
            notifyListener(false);
        }
    }

    public interface SyncListener {
        void onSyncChanged(boolean isSync);
    }

}
