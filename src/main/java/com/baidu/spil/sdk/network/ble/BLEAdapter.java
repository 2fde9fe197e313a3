package com.baidu.spil.sdk.network.ble;

import android.os.Build;

public class BLEAdapter {

    private static String phoneModules = "COR-AL00#LEX651#BKL-AL00#V1813A";

    /**
     * 是否为OPPO机型
     */
    public static boolean containAppBackground() {
        return Build.MODEL.toUpperCase().contains("OPPO");
    }

    /**
     * 机型不在 phoneModules 列表中时返回 true
     */
    public static boolean needSetLowPowerBle() {
        return !phoneModules.contains(Build.MODEL);
    }

    /**
     * 机型为 MI 5X 时返回 true
     */
    public static boolean needAdapterScan() {
        return Build.MODEL.equals("MI 5X");
    }

    /**
     * 机型为 NX505J 时返回 true
     */
    public static boolean canRestartBle() {
        return Build.MODEL.equals("NX505J");
    }
}
