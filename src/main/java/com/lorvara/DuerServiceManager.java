package com.lorvara;

/**
 * @name DuerServiceManager
 * @desc DuerServiceManager
 */
public class DuerServiceManager implements DuerServiceConn {

    Builder builder;

    @Override
    public boolean isConnected() {
        // A missing builder or callback counts as not connected.
        if (builder == null || builder.getCallback() == null) {
            return false;
        }
        return builder.getCallback().isConnected();
    }
}
