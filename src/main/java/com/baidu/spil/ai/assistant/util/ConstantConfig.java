package com.baidu.spil.ai.assistant.util;

public class ConstantConfig {

    public static int BASE_VALUE = 1000;

    /**
     * We can define 3 type of Devices
     */
    public static class DEVICE {
        public static int DEVICE_BASE = 1000;
        /**
         * Types are offsets from DEVICE_BASE: 1001, 1002 and 1003.
         */
        public static int TYPE_FIRST = DEVICE_BASE + 1;
        public static int TYPE_SECOND = DEVICE_BASE + 2;
        public static int TYPE_THIRD = DEVICE_BASE + 3;
        /**
         * Request codes of the device-tab screens, after the types.
         */
        public static int REQUEST_BIND_ACCOUNT = DEVICE_BASE + 4;
        public static int REQUEST_BRAND_BASE = DEVICE_BASE + 5;
        public static int REQUEST_ADD_BRAND = DEVICE_BASE + 6;
    }
}
