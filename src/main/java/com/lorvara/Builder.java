/*
 * Holds the ConnRespCallback that DuerServiceManager reads when it connects and when it is asked
 * whether it is connected.
 */
package com.lorvara;

/**
 * @name Builder
 * @desc Builder
 */
public class Builder {


    ConnRespCallback callback;


    public ConnRespCallback getCallback() {
        return callback;
    }

    /**
     * Returns this so that setting the callback can be chained.
     */
    public Builder setCallback(ConnRespCallback callback) {
        this.callback = callback;
        return this;
    }
}
