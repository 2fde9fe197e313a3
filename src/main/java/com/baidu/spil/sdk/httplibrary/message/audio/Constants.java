package com.baidu.spil.sdk.httplibrary.message.audio;

/**
 * Directive names of the audio player interface as they appear in pushed messages.
 */
public class Constants {

    public static final class Directives {
        public static final class Stop {
            public static final String NAME = Stop.class.getSimpleName();
        }
    }
}
