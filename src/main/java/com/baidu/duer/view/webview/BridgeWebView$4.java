package com.baidu.duer.view.webview;

import android.content.DialogInterface;

class BridgeWebView$4 implements DialogInterface.OnClickListener {
    CallBackFunction callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCallBack(1);
        }
    }

}
