package com.baidu.spil.sdk.httplibrary.directive.playcontroller;

/**
 * Directive names of the playback controller. Each NAME is its class's simple name.
 */
public class Constants {

    public static final class Directives {
        public static final class Previous {
            public static final String NAME = Previous.class.getSimpleName();
        }

        public static final class Next {
            public static final String NAME = Next.class.getSimpleName();
        }
    }
}
