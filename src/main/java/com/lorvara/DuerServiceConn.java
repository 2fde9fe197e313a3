package com.lorvara;

/**
 * @name DuerServiceConn
 * @desc duerservice conn
 */
public interface DuerServiceConn {



    /**
     * DuerServiceManager answers false when it has no builder or callback.
     */
    boolean isConnected();

    /** Opens the push channel for the signed-in account. */
    void connect();

}
