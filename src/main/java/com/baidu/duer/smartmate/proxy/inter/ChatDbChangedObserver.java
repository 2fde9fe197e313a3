/*
 * Callback that ChatMessageManager calls on the main thread after a batch of chat records has been
 * stored.
 */
package com.baidu.duer.smartmate.proxy.inter;

public interface ChatDbChangedObserver {
    void onDataChanged();
}
