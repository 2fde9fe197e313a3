/*
 * Result codes from network calls: 0 means success and negative values mean failure. ImportAudio
 * holds its own separate set.
 */
package com.baidu.speech.spil.sdk.comm.utils;

public class NetConstants {
    public static final int NET_CODE_NUM_OVER = -4;
    public static final int NET_CODE_NOT_AUTHOR = -5;
    //0 成功 其他失败
    public static final int NET_CODE_SUCCESS = 0;

    public class ImportAudio {
        public static final int NET_CODE_SUCCESS = 0;
        public static final int NET_CODE_OVER_500 = -2;
        public static final int NET_CODE_SERVER_ERROR = -3;
        public static final int NET_CODE_OVER_COUNT = -4;
    }
}
