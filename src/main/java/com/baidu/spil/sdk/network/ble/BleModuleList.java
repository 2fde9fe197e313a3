/*
 * Reports whether a module string exactly equals one of the fixed entries. The comparison is
 * case-sensitive, and a null argument throws NullPointerException.
 */
package com.baidu.spil.sdk.network.ble;

public class BleModuleList {

    private static final String KUPAIB770 = "";
    private static final String LESHIPRO3 = "";

    private static final String[] modules = new String[]{
            KUPAIB770,
            LESHIPRO3};

    public static boolean contains(String module) {
        for (String s : modules) {
            if (module.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
