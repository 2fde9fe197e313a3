/*
 * Connection and account states broadcast through DuerObserverManager.notifyState.
 */
package com.baidu.duer.smartmate.proxy.observer;

public enum  NotifyState{
    netError ,
    connecting,
    connectError,
    connected,
    offLine,
    none,
    userInfoUpdated,
    userInfoLogout,
    appConnnecting,
    appOffLine,
}
