/*
 * Holds the namespace of a customization interface and names built from nested class simple names,
 * e.g. SetDefinition.NAME is "SetDefinition". ClientContext.PhoneState gives "PhoneState".
 */
package com.baidu.spil.sdk.httplibrary.customization;

public class Constants {
    public static final String NAMESPACE = "ai.e2edueros.device_interface.customization";

    /**
     * Has no entries, so no directive names are defined for this namespace.
     */
    public static final class Directives {

    }

    public static final class Events {
        public static final class SetDefinition {
            public static final String NAME = SetDefinition.class.getSimpleName();
        }
        public static final class ViewDefinition {
            public static final String NAME = ViewDefinition.class.getSimpleName();
        }
        public static final class DeleteDefinition {
            public static final String NAME = DeleteDefinition.class.getSimpleName();
        }
    }

    public static final class ClientContext {
        public static final class PhoneState {
            public static final String NAME = PhoneState.class.getSimpleName();
        }
    }
}
