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

}
