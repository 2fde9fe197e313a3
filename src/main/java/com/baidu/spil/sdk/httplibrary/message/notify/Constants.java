/*
 * Namespace for the hlp device interface plus the NotifyHlp directive name, which getSimpleName
 * resolves to "NotifyHlp".
 */
package com.baidu.spil.sdk.httplibrary.message.notify;

public class Constants {

    public static final String NAMESPACE = "ai.e2edueros.device_interface.hlp";

    public static class Directives {

        public static class NotifyHlp {

            public static final String NAME = NotifyHlp.class.getSimpleName();
        }

    }

}
