/*
 * Names for the phone communication interface: its namespace and interface name, directive names
 * taken from nested class names, an empty Events holder, and int codes that tell bind from unbind.
 */
package com.baidu.spil.sdk.httplibrary.directive.phone;

public class Constants {

    public static final String NAMESPACE = "ai.e2edueros.device_interface.comm";

    public static final String NAME = "PhoneInterface";

    /**
     * 指令
     */
    public static final class Directives {


        public static final class Bind {

            /**
             * Evaluates to "Bind"; Unbind.NAME likewise gives "Unbind".
             */
            public static final String NAME = Bind.class.getSimpleName();

        }

        /**
         * Unbind
         */
        public static final class Unbind {

            public static final String NAME = Unbind.class.getSimpleName();
        }

    }

    /**
     * Event
     */
    public static final class Events {


    }

    /**
     * 绑定+解绑
     */
    public static final class Type {

        /**
         * BIND is 0 and UNBIND is 1, the only two Type codes defined.
         */
        public static final int BIND = 0;

        public static final int UNBIND = 1;
    }

}
