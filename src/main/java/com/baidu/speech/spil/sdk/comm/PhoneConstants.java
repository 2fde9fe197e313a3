/*
 * Collects the integer codes and Bundle keys shared by the calling layer. A static map turns
 * status codes into display text: codes 0 to 8 carry the same values as StateJoinConf, and
 * negative codes are error reasons. Nested classes group the constants for call, conference, party
 * and registration states. The map starts empty and is filled only by initInfoMap, so getInfo
 * returns null until that runs.
 */
package com.baidu.speech.spil.sdk.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * PhoneConstants
 */
public class PhoneConstants {
    // event map
    public static Map<Integer, String> infoMap = new HashMap<>();

    /**
     * The int key is boxed for the lookup; an unmapped code such as StateJoinConf.UNKNOWN (100)
     * yields null rather than an error.
     */
    public static String getInfo(int key) {
        return infoMap.get(key);
    }

    /**
     * Calling this again rewrites the same keys with the same text, so repeated calls leave the
     * map unchanged.
     */
    public static void initInfoMap() {
        // callback event
        infoMap.put(0, "成功");
        // The values 1 to 8 line up with StateJoinConf BUSY through RING, so
        // getInfo(StateJoinConf.RING) returns the text stored for 8.
        infoMap.put(1, "对方忙..");
        infoMap.put(2, "对方主动拒绝");
        infoMap.put(3, "响铃超时，对方一直未接");
        infoMap.put(4, "对方不在线");
        infoMap.put(5, "话筒资源有误...");
        infoMap.put(6, "网络超时");
        infoMap.put(7, "本地设备有误...");
        infoMap.put(8, "响铃中...");

        // error info
        infoMap.put(-1, "－1 参数无效");
        infoMap.put(-2, "－2 _OpenAudioInFailed  打开录音听筒失败");
        infoMap.put(-3, "－3_OpenAudioOutFailed 打开录音话筒失败");
        infoMap.put(-4, "－4 _OpenAudioDeviceFailed 打开录音设备失败");
        infoMap.put(-5, "－5 _JoinConfParamInvalid 加入会议参数无效");
        infoMap.put(-6, "－6 _LeaveConfParamInvalid 离开会议参数无效");
        infoMap.put(-7, "－7 _JoinConfAlreadyInConf 已经在会议中");
        infoMap.put(-8, "－8 _MemoryAllocatorFailed 内存分配失败");
        infoMap.put(-9, "－9 _SessionIsOpened 会话已经打开中");
        infoMap.put(-10, "-10 _GeneralError  通常错误");
        infoMap.put(-11, "-11 _ResponeInvalid  响应无效");
        infoMap.put(-12, "－12 _SessionIsConnecting  会话正在连接中。。。。");
        infoMap.put(-13, "－13 _SessionIsLeaving  会话正在离开中。。。");
    }

    /**
     * Incall状态
     */
    public static class StatePhone {
        /**
         * These values are separate from the join codes, so CALLING (1) and BUSY (1) share a
         * number and differ only by context.
         */
        public static final int INIT = 0;
        public static final int CALLING = 1;
        public static final int CHAT = 2;
    }

    /**
     * 正在通话状态
     */
    public static class StatePhoneIsCall {
        public static final boolean DEFAULT = true;
    }

    public static class StatePhoneCallIndex {
        public static final int DEFAULT = 0;
    }

    /**
     * Both names default to the empty string.
     */
    public static class StateCallName {
        public static final String CALL_NAME = "";
        public static final String INCOMING_CALL_NAME = "";
    }

    /**
     * JoinConf状态
     */
    public static class StateJoinConf {
        public static final int SUCCESS = 0;
        public static final int BUSY = 1;
        public static final int REJECT = 2;
        public static final int RING_TIMEOUT = 3;
        public static final int NO_USER_ONLINE = 4;
        public static final int RESOURCE_ERR = 5;
        public static final int NETWORK_TIMEOUT = 6;
        public static final int AUDIO_ERR = 7;
        public static final int RING = 8;
        /**
         * No infoMap entry exists for 100, so text lookups for this state give null.
         */
        public static final int UNKNOWN = 100;
    }

    /**
     * LeaveConf状态
     */
    public static class StateLeaveConf {
        public static final int SUCCESS = 0;
        /**
         * FAILED is 2, not 1, so any non-zero leave status must not be read as failure without
         * checking for 2.
         */
        public static final int FAILED = 2;
    }

    /**
     * party状态
     */
    public static class StateOnParty {
        /**
         * ONLINE is 1 and OFFLINE 0, the reverse of the join codes, where 0 means success.
         */
        public static final int ONLINE = 1;
        public static final int OFFLINE = 0;
    }

    /**
     * SDK注册状态
     */
    public static class StateRegister {
        /**
         * Registration uses 1 for success, while StateJoinConf and StateLeaveConf use 0, so
         * register statuses must be compared against these constants.
         */
        public static final int SUCCESS = 1;
        public static final int FAILED = 2;
    }

    /**
     * Bundle keys that SpeechSpilVoip writes into each PhoneEvent; readers must use the same
     * constants, because a lookup by the literal text misses when it differs, as USER_ID's value
     * does from its name.
     */
    public static class Phone {
        public static final String COUNT = "count";
        public static final String CALL_SN = "call_sn";
        public static final String REMOTE_USER_NAME = "remoteUserName";
        public static final String PARTY_USER_NAME = "partyUserName";
        public static final String USER_ID = "uerId";
        // 切换状态的通话状态
        public static final String STATE = "state";
        // 超时
        public static final String TIMEOUT = "timeout";
        // 索引号
        public static final String CALL_INDEX = "callIndex";
    }

}
