package com.baidu.duer.smartmate.duerlink;

import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.DuerApp;

import java.util.Iterator;
import java.util.List;

class DeviceVerifyManager$1 extends NetResultCallBack<List<String>> {
    String deviceId;
    String pairCode;
    DeviceVerifyManager manager;

    @Override
    public void doSuccess(int i, boolean b, List<String> strings) {
        this.handleAccountList(i, b, strings);
    }

    public void handleAccountList(int code, boolean data, List<String> hasBind) {
        if (DuerApp.getInstance().getDbName() != null) {
            boolean bind = false;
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
            manager.bindDevice(bind, deviceId, DuerApp.getInstance().getDbName(), pairCode);
        }

    }

    @Override
    public void doError(int status, int errorCode, String errorMsg) {
        ToastUtil.showToast(manager.activity, errorMsg);
    }
}
