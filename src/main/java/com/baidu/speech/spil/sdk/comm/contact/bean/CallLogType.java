/*
 * Maps a call type to its Chinese label: incoming, outgoing and missed calls each get a word.
 */
package com.baidu.speech.spil.sdk.comm.contact.bean;

/**
 * 通话类型文字
 */
public class CallLogType {

    /**
     * Text for a android.provider.CallLog.Calls type; any other type gives "".
     */
    public static String getTypeString(int type) {
        // For example, INCOMING_TYPE gives 呼入 (incoming) and MISSED_TYPE gives 未接 (missed); other
        // types, such as voicemail, reach the default.
        switch (type) {
            case android.provider.CallLog.Calls.INCOMING_TYPE:
                return "呼入";
            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                return "呼出";
            case android.provider.CallLog.Calls.MISSED_TYPE:
                return "未接";
            default:
                return "";
        }
    }
}
