/*
 * Pairs an account with a device through the device's connection and controller manager.
 * startConfig connects, and once the local connection is up it registers authObserver. It then
 * sends a passport pair, or a third-party pair when DuerSDK has a login key, and posts a 30-second
 * timeout on the main looper. A PassportPairReturn reply or the timeout ends the attempt: each
 * unregisters the observer and reports through the listener.
 */
package com.baidu.duer.smartmate.duerlink.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;

public class DuerlinkAccountManagerV3 implements IDuerlinkAccountManager {

    private Context context = null;
    private IDuerlinkAccountListener listener = null;
    private DuerDevice device = null;
    /**
     * Main-looper handler, so timeoutTask runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs 30000 ms after the pair request unless handlePairReturn removes it first. Dropping the
     * observer keeps a late reply from being reported after the timeout error.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (device != null) {
                device.getControllerManager().unregisterAuthenticationObserver(authObserver);
            }
            notifyError(DuerlinkError.DLP_PASSPORT_PAIR_TIMEOUT);
        }
    };

    public DuerlinkAccountManagerV3(Context context) {
        this.context = context;
    }

    @Override
    public void startConfig(DuerDevice device, String baiduId, String bduss,
            IDuerlinkAccountListener listener) {
        if (device == null) {
            return;
        }

        this.device = device;
        this.listener = listener;
        // 30000 is passed as the connect call's last argument; pairing starts only from
        // onLocalConnected, never from onConnected.
        this.device.connect(context, new IConnectionListener() {

            @Override
            public void onDisconnected() {
                ConsoleLogger.logDebug(DuerlinkAccountManagerV3.class,
                        "onDisconnected");
            }

            @Override
            public void onConnectionFailed() {
                ConsoleLogger.logDebug(DuerlinkAccountManagerV3.class,
                        "onConnectionFailed");
                notifyError(DuerlinkError.DLP_CONNECT_FAIL);
                // Unregisters itself after failure, as onLocalConnected does after success, so
                // this listener handles one connection outcome per startConfig.
                DuerlinkAccountManagerV3.this.device.unregisterConnectionListener(this);

            }

            @Override
            public void onConnected() {
                // do nothing
            }

            @Override
            public void onLocalConnected() {
                DuerlinkAccountManagerV3.this.device.unregisterConnectionListener(this);
                // The observer is registered before the pair request is sent, so the reply cannot
                // arrive while no observer is in place.
                DuerlinkAccountManagerV3.this.device.getControllerManager()
                        .registerAuthenticationObserver(authObserver);
                String token = DuerSDK
                        .getThirdLoginKey();
                // A null or empty key selects passportPair; otherwise the key is sent with
                // thirdPartyPair.
                if (TextUtils.isEmpty(token)) {
                    ConsoleLogger.logDebug(DuerlinkAccountManagerV3.class, "onConnected. Send BDUSS");
                    DuerlinkAccountManagerV3.this.device.getControllerManager().passportPair();
                } else {
                    ConsoleLogger.logDebug(DuerlinkAccountManagerV3.class, "onConnected. Send third party token");
                    DuerlinkAccountManagerV3.this.device.getControllerManager().thirdPartyPair(token);
                }

                // The timeout starts only after the request is sent, so connection time does not
                // count toward the 30 seconds.
                handler.postDelayed(timeoutTask, 30000);
            }

        }, 30000);
    }

    @Override
    public void startConfig(DuerDevice device, byte[] data,
            IDuerlinkAccountListener listener) {
        // not support now.
    }

    @Override
    public void stopConfig() {
        // With the listener cleared, a later reply or timeout still runs but notifies nobody.
        listener = null;

        if (!device.isConnected()) {
            device.disconnect();
        }
    }

    private AuthenticationObserver authObserver = new AuthenticationObserver() {
        @Override
        public void onDeviceCodePairReturn(
                DeviceCodePairReturnPayload payload) {
        }

        @Override
        public void onDataChanaged(String action, AuthenticationMessage data) {
            handlePairReturn(action, data);
        }

        public void handlePairReturn(String action, AuthenticationMessage data) {
            // Only PassportPairReturn ends the attempt; other actions are ignored and leave the
            // timeout pending. A null message counts as failure.
            if (action.equals("PassportPairReturn")) {
                if (data != null && data.isVerifySucc()) {
                    notifySuccess();
                } else {
                    notifyError(DuerlinkError.DLP_PASSPORT_PAIR_FAIL);
                }
                if(device != null) {
                    device.getControllerManager().unregisterAuthenticationObserver(this);
                }
                handler.removeCallbacks(timeoutTask);
            }
        }
    };

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(device);
        }
    }

    private void notifyError(DuerlinkError error) {
        if(listener != null) {
            listener.onError(device, error);
        }
    }

}
