/*
 * Connects through WebSocketManager with a main-thread handler that delivers events to the
 * callback held in its Builder, and answers isConnected by asking that callback.
 */
package com.lorvara;

import com.baidu.duer.smartmate.DuerApp;
import com.lorvara.ford.WebSocketManager;

/**
 * @name DuerServiceManager
 * @desc DuerServiceManager
 */
public class DuerServiceManager implements DuerServiceConn {

    Builder builder;

    public DuerServiceManager(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void connect() {
        // A new ConnDataHandler is made on each call, wrapping whatever callback the builder holds
        // at that moment.
        WebSocketManager.getInstance().connect(DuerApp.getInstance().getContext(), new ConnDataHandler(builder.getCallback()));
    }

    @Override
    public boolean isConnected() {
        // Without a builder or a callback there is nothing to ask, so it reports not connected.
        if (builder == null || builder.getCallback() == null) {
            return false;
        }
        return builder.getCallback().isConnected();
    }
}
