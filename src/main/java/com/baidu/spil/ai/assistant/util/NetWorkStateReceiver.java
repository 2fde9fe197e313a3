/*
 * Reacts to a connectivity broadcast by checking for an active network. It pushes that state to
 * the UI helper and posts it to EventBus subscribers as a NetworkChangeEvent. When the network is
 * back, it either starts the application's bind check, if the call environment is not ready, or
 * re-registers the voice-call SDK for a logged-in account.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.base.event.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
    private static final String TAG = NetWorkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isActive = NetworkUtils.hasActiveNetwork(context);
        UIUtil.notifyNetworkState("ui_network_changed", isActive);
        EventBus.getDefault().post(new NetworkChangeEvent(isActive));
        if (!isActive) {
            LogUtil.logError(TAG, "network Error");
        } else {
            // When the call environment is not ready, only the bind check runs, and its callback
            // just logs whether the account is bound.
            if (!ASApplication.getInstance().isCallEnvReady()) {
                LogUtil.logError(TAG, " net recover  to check  and init call env");
                ASApplication.getInstance().checkBind(new PhoneAccount.ICheckBindResult() {

                    @Override
                    public void isBind(boolean result) {
                        LogUtil.logError(TAG,"isBind " + result);
                    }
                });
            } else {
                // Registration runs only for a logged-in account, but the log line below is
                // written in both cases.
                if (AccountManager.getInstance().isLoggedIn()) {
                    SpeechSpilVoip.sdkRegiste();
                }
                LogUtil.logError(TAG, " net recover  call env already ready call sdkRegister");
            }
        }
    }
}
