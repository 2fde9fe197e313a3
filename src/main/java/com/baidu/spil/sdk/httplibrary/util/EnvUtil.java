package com.baidu.spil.sdk.httplibrary.util;

public class EnvUtil {

    private static volatile EnvUtil instance = null;

    private EnvUtil() {
    }

    /**
     * Double-checked locking. Because instance is volatile, the unlocked first read sees a fully
     * built object.
     */
    public static EnvUtil getInstance() {
        if (instance == null) {
            synchronized (EnvUtil.class) {
                if (instance == null) {
                    instance = new EnvUtil();
                }
            }
        }
        return instance;
    }

    /**
     * @return 0
     */
    public int getZero() {
        return Integer.parseInt("0".trim());
    }

}
