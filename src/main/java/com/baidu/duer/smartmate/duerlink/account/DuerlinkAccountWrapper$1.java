package com.baidu.duer.smartmate.duerlink.account;

import android.os.Handler;
import android.os.Message;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

class DuerlinkAccountWrapper$1 implements Handler.Callback {
    DuerlinkAccountWrapper wrapper;

    @Override
    public boolean handleMessage(Message msg) {
        if (wrapper.listener != null) {
            switch (msg.what) {
                case 1:
                    wrapper.listener.onSuccess(wrapper.device);
                    break;
                case 2:
                    DuerlinkError error = (DuerlinkError) msg.obj;
                    wrapper.listener.onError(wrapper.device, error);
                    break;
            }

        }
        return false;
    }
}
