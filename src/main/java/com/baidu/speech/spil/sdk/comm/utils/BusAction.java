/*
 * Holds string action keys; each value is its constant's name in lower case, such as phone_state.
 */
package com.baidu.speech.spil.sdk.comm.utils;

public class BusAction {
    public static final String PHONE_STATE = "phone_state";
    public static final String UI_INFO_CLEAR = "ui_info_clear";
    public static final String UI_INFO_APPEND = "ui_info_append";
    public static final String UI_INFO_PHONE_APPEND = "ui_info_phone_append";
}
