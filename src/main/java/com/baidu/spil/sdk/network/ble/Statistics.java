/*
 * Holds a log tag and event-name strings; it has no logic.
 */
package com.baidu.spil.sdk.network.ble;

public class Statistics {

    public static final String TAG = "Statistics";

    public static final String OnPairSuccess = "OnPairSuccess";
    public static final String OnSocketConnected = "OnSocketConnected";
    public static final String StartWriteData = "StartWriteData";
    public static final String EndWriteData = "EndWriteData";
}
