/*
 * Settings interface namespace and the TokenRefreshed directive name, which equals the nested
 * class's simple name, "TokenRefreshed".
 */
package com.baidu.spil.sdk.httplibrary.message.settings;

public class Constants {

    public static final String NAMESPACE = "ai.e2edueros.device_interface.settings";

    public static class Directives {

        public static class TokenRefreshed {

            public static final String NAME = TokenRefreshed.class.getSimpleName();
        }

    }

}
