/*
 * Turns Messages into ConnRespCallback calls on the main thread. Each Message carries the channel
 * and the text in its data Bundle under "channel" and "data", and arg1 picks the callback method.
 * TcpServiceManager builds Messages of this shape from TCP service events.
 */
package com.lorvara;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * @name ConnDataHandler
 * @desc ConnDataHandler
 */
public class ConnDataHandler extends Handler {



    ConnRespCallback callback;

    /** Hands the channel's events to callback on the main thread. */
    public ConnDataHandler(ConnRespCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        obtainMessage();
        // A missing key leaves channel or d as null, and that null is passed on to the callback.
        Bundle data = msg.getData();
        String d = null;
        String channel = null;
        if (data.get("data") != null) {
            d = (String) data.get("data");
        }
        if (data.get("channel") != null) {
            channel = (String) data.get("channel");
        }
        if (callback != null) {
            // Codes: 1 message, 2 disconnect, 3 connected, 4 error, 5 kick, 6 custom message; any
            // other arg1 is dropped. For example, arg1 = 3 with channel "a" and data "ok" becomes
            // onConnected("a", "ok").
            switch (msg.arg1) {
                case 1:
                    callback.onMessage(channel, d);
                    break;
                case 2:
                    callback.onDisconnect(channel, d);
                    break;
                case 3:
                    callback.onConnected(channel, d);
                    break;
                case 4:
                    callback.onError(channel, d);
                    break;
                case 5:
                    callback.onKick(channel, d);
                    break;
                case 6:
                    callback.onCustomMessage(channel, d);
                    break;


            }
        }


    }


}
