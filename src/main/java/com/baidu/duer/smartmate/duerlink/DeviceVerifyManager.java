package com.baidu.duer.smartmate.duerlink;

import android.app.Activity;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.data.ConfigWrapper;
import com.baidu.duer.smartmate.duerlink.data.DlpConfigWrapper;
import com.baidu.duer.smartmate.duerlink.data.IDiscoverCallback;
import com.baidu.duer.smartmate.duerlink.data.PairConfigCallBack;
import com.baidu.duer.smartmate.duerlink.data.RemoteConfigWrapper;
import com.baidu.duer.smartmate.out.DuerParam;

public class DeviceVerifyManager {

    Activity activity;
    PairConfigCallBack pairCallback;
    ConfigWrapper configWrapper;
    IDiscoverCallback discoverCallback;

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

}
