/*
 * Shared constants: request codes counted up from a base, result codes for unbinding, and string
 * keys.
 */
package com.baidu.speech.spil.sdk.comm.utils;

public class PhoneConstant {
    public static class Contact {
        /**
         * Codes are BASE plus an offset, so RQ_ADD_CONTRACT_BATCH is 20001 and
         * RQ_EDIT_CONTRACT_LIST is 20005.
         */
        public static final int BASE = 20000;
        public static final int RQ_ADD_CONTRACT_BATCH = BASE + 1;
        public static final int RQ_ADD_CONTRACT_SINGLE = BASE + 2;
        public static final int RQ_EDIT_CONTRACT = BASE + 3;
        public static final int RQ_EDIT_CONTRACT_SELF = BASE + 4;
        public static final int RQ_EDIT_CONTRACT_LIST = BASE + 5;

        /**
         * The RC_ codes use the same base, so RC_SHOW_PHONE_SPLASH is 20005 and
         * RC_AUDIO_PERMISSION is 20007.
         */
        public static final int RC_SHOW_PHONE_SPLASH = BASE + 5;
        public static final int RC_NOTIFICATION_PERMISSION = BASE + 6;
        public static final int RC_AUDIO_PERMISSION = BASE + 7;
    }

    public static class Unbind{
        /**
         * 0 means success; the negative values mean failure.
         */
        public static final int SUCCESS = 0;
        public static final int INVALID = -2;
        public static final int ERROR = -3;
    }

    public static class EXTRA {

        /**
         * String keys; each value is a short lower-case label.
         */
        public static final String CONTRACT_DETAIL = "contract_detail";

        public static final String ADD_LIST = "add_list";
        public static final String IS_ADD = "is_add";
        public static final String IS_CHAT = "is_chat";
        public static final String IS_DELETED = "is_deleted";
        public static final String IS_CHANGED = "is_changed";
        public static final String ADD_CONTACT_TIPS = "add_tips";
        public static final String CALL_STATE = "call_state";

        public static final String TO_EDIT = "to_edit";
        public static final String TO_EDIT_SELF = "to_edit_self";
        public static final String FRG_CURRENT = "frg_current";
    }
}
