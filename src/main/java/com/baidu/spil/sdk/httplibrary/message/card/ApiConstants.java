/*
 * String constants naming the screen extended card namespace and its two directives.
 */
package com.baidu.spil.sdk.httplibrary.message.card;

import java.io.Serializable;

public class ApiConstants implements Serializable {
    public static final String NAMESPACE = "ai.dueros.device_interface.screen_extended_card";

    /**
     * 指令
     */
    public static final class Directives {

        /**
         * RenderPlayerInfo
         */
        public static final class RenderPlayerInfo {

            public static final String NAME = RenderPlayerInfo.class.getSimpleName();
        }

        /**
         * RenderWeather
         */
        public static final class RenderWeather {

            /**
             * getSimpleName yields "RenderWeather", so renaming the nested class changes this
             * value.
             */
            public static final String NAME = RenderWeather.class.getSimpleName();
        }

    }

}
