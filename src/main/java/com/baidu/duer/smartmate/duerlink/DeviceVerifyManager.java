/*
 * Binds a device to an account after checking which accounts already hold it. AccountListCallback
 * receives the account list and sets the remote-bind flag when any name ends with DuerApp's db
 * name. It then calls bindDevice, which configures through RemoteConfigWrapper or
 * DlpConfigWrapper. The manager's activity and callbacks, and the callback's manager field, have
 * no constructor and must be set first.
 */
package com.baidu.duer.smartmate.duerlink;

import android.app.Activity;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.data.ConfigWrapper;
import com.baidu.duer.smartmate.duerlink.data.DlpConfigWrapper;
import com.baidu.duer.smartmate.duerlink.data.IDiscoverCallback;
import com.baidu.duer.smartmate.duerlink.data.PairConfigCallBack;
import com.baidu.duer.smartmate.duerlink.data.RemoteConfigWrapper;
import com.baidu.duer.smartmate.out.DuerParam;

import java.util.Iterator;
import java.util.List;

public class DeviceVerifyManager {

    Activity activity;
    PairConfigCallBack pairCallback;
    ConfigWrapper configWrapper;
    IDiscoverCallback discoverCallback;

    /**
     * RemoteConfigWrapper is chosen only when a DuerParam exists and its app id equals the literal
     * YOUR_APP_ID; a null DuerParam selects DlpConfigWrapper. configure takes baiduId before
     * deviceId, the reverse of this method's order.
     */
    final void bindDevice(boolean isRemoteBind, String deviceId, String baiduId, String signKey) {
        ConsoleLogger.logDebug(DeviceVerifyManager.class,"bindDevice");
        DuerParam duerParam = DuerApp.getInstance().getDuerParam();
        if (duerParam != null && "YOUR_APP_ID".equals(duerParam.getAppid())) {
            configWrapper = new RemoteConfigWrapper(activity, pairCallback);
            configWrapper.configure(isRemoteBind, baiduId, deviceId, signKey);
        } else {
            configWrapper = new DlpConfigWrapper(activity, pairCallback, discoverCallback);
            configWrapper.configure(isRemoteBind, baiduId, deviceId, signKey);
        }
    }

    static class AccountListCallback extends NetResultCallBack<List<String>> {
        String deviceId;
        String pairCode;
        DeviceVerifyManager manager;

        @Override
        public void doSuccess(int i, boolean b, List<String> strings) {
            this.handleAccountList(i, b, strings);
        }

        public void handleAccountList(int code, boolean data, List<String> hasBind) {
            // With no db name nothing happens at all: no bind and no error toast.
            if (DuerApp.getInstance().getDbName() != null) {
                boolean bind = false;
                // Example: db name abc with accounts x_abc and y gives bind true. An empty or null
                // list gives false, and the device is still bound with the flag off.
                if (hasBind != null && !hasBind.isEmpty()) {
                    Iterator iterator = hasBind.iterator();

                    while (iterator.hasNext()) {
                        String uname = (String) iterator.next();
                        if (uname.endsWith(DuerApp.getInstance().getDbName())) {
                            bind = true;
                            break;
                        }
                    }
                }
                // pairCode is passed on as the signKey.
                manager.bindDevice(bind, deviceId, DuerApp.getInstance().getDbName(), pairCode);
            }

        }

        @Override
        public void doError(int status, int errorCode, String errorMsg) {
            // Needs manager and its activity set, since the error message goes straight to a
            // toast.
            ToastUtil.showToast(manager.activity, errorMsg);
        }
    }
}
