/*
 * Reconnects to the device DuerApp remembers as the last one instead of discovering and binding a
 * device. Connection state is broadcast through DuerObserverManager, and success reaches the
 * pairing callback through the inherited handler.
 */
package com.baidu.duer.smartmate.duerlink.data;

import android.app.Activity;

import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.observer.DuerObserverManager;
import com.baidu.duer.smartmate.proxy.observer.NotifyState;

/**
 * 类描述：直接连接已有设备的配置流程
 */

public class DlpConfigWrapper extends LocalConfigWrapper implements IConnectionListener {
    public DlpConfigWrapper(Activity context, PairConfigCallBack configCallBack,
            IDiscoverCallback discoveryCallback) {
        super(context, configCallBack, discoveryCallback);
    }

    /**
     * The arguments are not used. On Wi-Fi it connects to DuerApp's last device. With no last
     * device, or on any other network, it reports onNoDevice.
     */
    @Override
    public void configure(boolean accountTransfer, String dn, String nonce, String thirdId) {
        if ("wifi".equals(MobileUtils.getNetworkType(context))) {
            DuerDevice device = DuerApp.getInstance().getLastDevice();
            if (device != null) {
                device.connect(context, this);
            } else if (discoverCallback != null) {
                discoverCallback.onNoDevice();
            }
        } else {
            if (discoverCallback != null) {
                discoverCallback.onNoDevice();
            }
        }
    }

    @Override
    public void onConnected() {
        // Code 3 reaches onConfigSuccess on the handler's thread, and observers are told the
        // device is connected.
        handler.sendEmptyMessage(3);
        DuerObserverManager.getInstance().notifyState(NotifyState.connected);
    }

    @Override
    public void onConnectionFailed() {
        handler.sendEmptyMessage(3);
        DuerObserverManager.getInstance().notifyState(NotifyState.netError);
    }

    @Override
    public void onDisconnected() {
        // Only observers learn of a disconnect; the pairing callback gets no message.
        DuerObserverManager.getInstance().notifyState(NotifyState.appOffLine);
    }

    @Override
    public void onLocalConnected() {
    }

    @Override
    public void tryNextHost() {
        DuerDevice device = DuerApp.getInstance().getLastDevice();
        if (device != null) {
            device.connect(context);
        }
    }
}
