/*
 * Callback that receives bot info built by DuerObserverManager.notifyBotInfo.
 */
package com.baidu.duer.smartmate.proxy.observer;

import com.baidu.duer.smartmate.proxy.bean.BotInfo;

public interface PlayModeExchangeObserver {
    void onBotInfo(BotInfo botInfo);
}
