/*
 * Gathers the string identifiers of an alerts interface: a namespace, directive names, event names
 * and a client-context name. Each NAME comes from getSimpleName on its nested class, so the string
 * is exactly that class's simple name, and renaming a class changes the value. The alarm and
 * reminder entries under Events point at the Directives classes, so each of those event names
 * equals the matching directive name.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

public class Constants {
    public static final String NAME = "AlertsInterface";
    public static final String NAMESPACE = "ai.e2edueros.device_interface.alerts";

    /**
     * Directive names for setting, viewing, editing and deleting alarms and reminders; each NAME
     * is the nested class name, e.g. "EditReminder".
     */
    public static final class Directives {
        public static final class SetAlarm {
            /**
             * getSimpleName drops the enclosing classes, giving "SetAlarm" rather than
             * Constants$Directives$SetAlarm.
             */
            public static final String NAME = SetAlarm.class.getSimpleName();
        }

        public static final class ViewAlarm {
            public static final String NAME = ViewAlarm.class.getSimpleName();
        }

        public static final class EditAlarm {
            public static final String NAME = EditAlarm.class.getSimpleName();
        }

        public static final class DeleteAlarm {
            public static final String NAME = DeleteAlarm.class.getSimpleName();
        }

        public static final class SetReminder {
            public static final String NAME = SetReminder.class.getSimpleName();
        }

        public static final class ViewReminder {
            public static final String NAME = ViewReminder.class.getSimpleName();
        }

        public static final class EditReminder {
            public static final String NAME = EditReminder.class.getSimpleName();
        }

        public static final class DeleteReminder {
            public static final String NAME = DeleteReminder.class.getSimpleName();
        }
    }

    /**
     * Event names; the first nine take their own class names, and the last eight reuse the
     * Directives classes.
     */
    public static final class Events {
        public static final class SetAlertSucceeded {
            public static final String NAME = SetAlertSucceeded.class.getSimpleName();
        }

        public static final class SetAlertFailed {
            public static final String NAME = SetAlertFailed.class.getSimpleName();
        }

        public static final class DeleteAlertSucceeded {
            public static final String NAME = DeleteAlertSucceeded.class.getSimpleName();
        }

        public static final class DeleteAlertFailed {
            public static final String NAME = DeleteAlertFailed.class.getSimpleName();
        }

        public static final class AlertStarted {
            public static final String NAME = AlertStarted.class.getSimpleName();
        }

        /**
         * The value follows the class name letter for letter, giving "AlertStoped".
         */
        public static final class AlertStoped {
            public static final String NAME = AlertStoped.class.getSimpleName();
        }

        public static final class AlertsState {
            public static final String NAME = AlertsState.class.getSimpleName();
        }

        public static final class AlertEnteredForeground {
            public static final String NAME = AlertEnteredForeground.class.getSimpleName();
        }

        public static final class AlertEnteredBackground {
            public static final String NAME = AlertEnteredBackground.class.getSimpleName();
        }

        public static final class SetAlarm {
            /**
             * Reads the name from Directives.SetAlarm rather than from this class; both simple
             * names are "SetAlarm", so the value is the same either way.
             */
            public static final String NAME = Directives.SetAlarm.class.getSimpleName();
        }

        public static final class ViewAlarm {
            public static final String NAME = Directives.ViewAlarm.class.getSimpleName();
        }

        public static final class EditAlarm {
            public static final String NAME = Directives.EditAlarm.class.getSimpleName();
        }

        public static final class DeleteAlarm {
            public static final String NAME = Directives.DeleteAlarm.class.getSimpleName();
        }

        public static final class SetReminder {
            public static final String NAME = Directives.SetReminder.class.getSimpleName();
        }

        public static final class ViewReminder {
            public static final String NAME = Directives.ViewReminder.class.getSimpleName();
        }

        public static final class EditReminder {
            public static final String NAME = Directives.EditReminder.class.getSimpleName();
        }

        public static final class DeleteReminder {
            public static final String NAME = Directives.DeleteReminder.class.getSimpleName();
        }
    }

    /**
     * Client-context name "PhoneState", the only entry in this group.
     */
    public static final class ClientContext {
        public static final class PhoneState {
            public static final String NAME = PhoneState.class.getSimpleName();
        }
    }
}
