/*
 * Command codes fill the low nibble of a packet's first byte, and flag bits occupy the high
 * nibble. END, WAIT and ERROR are the parseData results and the acknowledgement status values.
 */
package com.baidu.spil.sdk.network.ble;

public class Constants {

    public static final byte CMD_SYNC_WIFI = 0x01;
    public static final byte CMD_WIFI_CONN_STATE = 0x02;
    public static final byte CMD_DEVICE_INFO = 0x03;
    public static final byte CMD_USER_INFO = 0x04;
    public static final byte CMD_WIFI_CONN_SUCCESS = 0x05;
    public static final byte CMD_REGISTER_SUCCESS = 0x06;

    public static final byte FLG_DATA_FOLLOW = 0x20;
    public static final byte FLG_RESPONSE_DATA = 0x40;

    public static final int END = 0;
    public static final int WAIT = 1;
    public static final int ERROR = -1;

    public static final byte FLG_RESPONSE = 0x10;
}
