/*
 * Callback receiving each alarm reminder push as an AlertMessage.
 */
package com.baidu.duer.smartmate.proxy.observer;

import com.baidu.duer.smartmate.proxy.bean.AlertMessage;

/**
 * 闹钟提醒推送的信息
 */
public interface DuerAlertMsgObserver {
    void onAlert(AlertMessage message);
}
