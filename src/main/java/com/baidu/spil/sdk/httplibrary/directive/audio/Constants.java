package com.baidu.spil.sdk.httplibrary.directive.audio;

/**
 * Directive names of the audio player interface. Each NAME is its class's simple name.
 */
public class Constants {

    public static final class Directives {
        public static final class Play {
            public static final String NAME = Play.class.getSimpleName();
        }

        public static final class Stop {
            public static final String NAME = Stop.class.getSimpleName();
        }

        public static final class Cache {
            public static final String NAME = Cache.class.getSimpleName();
        }
    }
}
