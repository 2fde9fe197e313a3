/*
 * Callback receiving a NotifyState each time the notified state changes.
 */
package com.baidu.duer.smartmate.proxy.observer;

public interface DuerObserver {
    void onStateChanged(NotifyState state);
}
