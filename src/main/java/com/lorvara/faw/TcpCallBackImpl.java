/*
 * Forwards one TCP client's events over the AIDL ServiceConnCallback, adding the channel name this
 * instance was built with. Each method does nothing when the callback is null. A RemoteException
 * from the other process is printed and swallowed, so it never reaches the TCP client.
 */
package com.lorvara.faw;

import android.os.RemoteException;

import com.baidu.duer.aidl.ServiceConnCallback;

/**
 * @name TcpCallBackImpl
 * @desc tcpCallimpl
 */
public class TcpCallBackImpl implements TcpCallBack {

    /**
     * Captured at construction, so later changes to TcpService's callback do not reach this
     * instance.
     */
    ServiceConnCallback callback;

    public TcpCallBackImpl(String channel, ServiceConnCallback callback) {
        this.channel = channel;
        this.callback = callback;
    }

    String channel;


    @Override
    public void onConnected(String result) {

        if (this.callback != null) {
            try {
                this.callback.onConnected(channel, result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDisconnect(String msg) {
        if (this.callback != null) {
            try {
                // The remote interface also takes a code and a status flag; this sends 0 and false
                // for them.
                this.callback.onDisConnect(channel, 0, msg, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMessage(String response) {
        if (this.callback != null) {
            try {
                // Every forwarded message is tagged with type "msg".
                this.callback.onMessage(channel, "msg", response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(String errResponse) {
        if (this.callback != null) {
            try {
                this.callback.onError(channel, errResponse);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }
}
