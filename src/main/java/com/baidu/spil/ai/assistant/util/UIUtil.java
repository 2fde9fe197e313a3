package com.baidu.spil.ai.assistant.util;

import com.hwangjr.rxbus.RxBus;

/**
 * Posts UI events on the RxBus: the tag names the event, the payload goes to the subscribers of
 * that tag whose parameter type matches it.
 */
public class UIUtil {

    public static void postEvent(String tag, Object event) {
        RxBus.get().post(tag, event);
    }

    /*
     * Names other versions of this class used; callers across the app still call them.
     */
    public static void post(String tag, Object event) { postEvent(tag, event); }

    public static void sendUiEvent(String tag, Object event) { postEvent(tag, event); }

    public static void sendEvent(String tag, Object event) { postEvent(tag, event); }

    public static void postUiEvent(String tag, Object event) { postEvent(tag, event); }

    public static void notifyUi(String tag, Object event) { postEvent(tag, event); }

    public static void notifyUI(String tag, Object event) { postEvent(tag, event); }

    public static void notifyChange(String tag, Object event) { postEvent(tag, event); }

    public static void notifyNetworkState(String tag, boolean connected) { postEvent(tag, connected); }
}
