/*
 * Chooses an account manager by the device's application protocol version and hands results back
 * on the main thread. startAccountConfig picks DuerlinkAccountManagerV2 for version 2 and V3 for
 * version 3. It passes them an inner listener that posts message 1 for success, or 2 with the
 * error, and the handler then calls the caller's listener with the stored device.
 */
package com.baidu.duer.smartmate.duerlink.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

public class DuerlinkAccountWrapper {
    Context context = DuerApp.getInstance().getContext();
    DuerDevice device;
    IDuerlinkAccountListener listener;
    IDuerlinkAccountManager manager;
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener != null) {
                // what 1 means success and 2 carries the DuerlinkError in obj; other codes are
                // ignored. Returning false lets the Handler's own handleMessage run too, which
                // does nothing here.
                switch (msg.what) {
                    case 1:
                        listener.onSuccess(device);
                        break;
                    case 2:
                        DuerlinkError error = (DuerlinkError) msg.obj;
                        listener.onError(device, error);
                        break;
                }

            }
            return false;
        }
    });

    public void startAccountConfig(DuerDevice device, String baiduId, String bduss,
                                   IDuerlinkAccountListener listener) {
        // Returns silently, with no callback, when either device or listener is null.
        if (device == null || listener == null) {
            return;
        }

        this.device = device;
        this.listener = listener;

        if (device.getAppProtocolVersion() == 2) {
            manager = new DuerlinkAccountManagerV2(context);
        } else if (device.getAppProtocolVersion() == 3) {
            manager = new DuerlinkAccountManagerV3(context);
        } else {
            // Unsupported versions fail synchronously on the caller's thread, unlike results
            // routed through the handler.
            listener.onError(device, DuerlinkError.APPLICATION_PROTOCOL_VERSION_NOT_SUPPORTED);
            return;
        }

        manager.startConfig(this.device, baiduId, bduss, new DuerlinkAccountListenerImpl());
    }

    /**
     * Ignores the device it receives; the handler reports the wrapper's device field instead.
     */
    private class DuerlinkAccountListenerImpl implements IDuerlinkAccountListener {
        @Override
        public void onSuccess(DuerDevice device) {
            handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void onError(DuerDevice device, DuerlinkError error) {
            Message msg = handler.obtainMessage(2);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

}
