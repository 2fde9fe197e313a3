/*
 * Forwards analytics calls to com.baidu.mobstat.StatService through reflection, so nothing here
 * depends on that class at compile time. initStatService must run first: it loads the class and
 * sets its debug mode. Until then, or after clearStatService, every forwarding method does
 * nothing. Each forwarding call looks up a static method by name and parameter types and invokes
 * it with a null receiver, and any failure is swallowed.
 */
package com.baidu.duer.smartmate.statistic;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.libcore.Config;

import java.lang.reflect.Method;
import java.util.Map;

public class StatisticHelper {
    /**
     * Non-null once the class has loaded, even if setting debug mode afterwards failed; while
     * null, every forwarding method does nothing.
     */
    private static Class statService = null;

    public static void initStatService() {
        ClassLoader classLoader = Thread.currentThread()
                .getContextClassLoader();
        try {
            // Uses the thread's context class loader, so the class must be visible to that loader,
            // not just to this one.
            statService = classLoader
                    .loadClass("com.baidu.mobstat.StatService");
            Method setDebugOnMethod = statService.getDeclaredMethod("setDebugOn",
                    boolean.class);
            setDebugOnMethod.invoke(null, Config.isDebug());
        } catch (Exception ex) {
        }
    }

    public static void clearStatService() {
        statService = null;
    }

    public static void onEvent(Context context, String eventId, String eventLabel, int value) {
        if (statService != null) {
            try {
                // The parameter types, including the primitive int, must match the target
                // signature exactly, or the lookup throws and the event is silently lost.
                Method onEventMethod = statService
                        .getDeclaredMethod("onEvent",
                                new Class<?>[]{Context.class, String.class, String.class, int.class});
                onEventMethod.invoke(null, context, eventId, eventLabel, value);
            } catch (Exception ex) {
            }
        }
    }

    public static void onEventWithMap(Context context, String eventId, String eventLabel,
                                      int value, Map<String, String> attributes) {
        if (statService != null) {
            try {
                // The same lookup as onEvent with an extra Map parameter, which selects the
                // overload that carries event attributes.
                Method onEventWithMapMethod = statService
                        .getDeclaredMethod("onEvent", new Class<?>[]{Context.class, String.class, String.class, int.class, Map.class});
                onEventWithMapMethod.invoke(null, context, eventId, eventLabel, value, attributes);
            } catch (Exception ex) {
            }
        }
    }

    public static void bindJsInterface(Context context, WebView webView, WebViewClient webViewClient) {
        if (statService != null) {
            try {
                Method bindJSInterfaceMethod = statService
                        .getDeclaredMethod("bindJSInterface",
                                new Class<?>[]{Context.class, WebView.class, WebViewClient.class});
                bindJSInterfaceMethod.invoke(null, context, webView, webViewClient);
            } catch (Exception ex) {
            }
        }
    }
}
