/*
 * Payload of a delete call, naming the tokens of the alarms or reminders to remove.
 */
package com.baidu.spil.sdk.httplibrary.alarm;

import com.baidu.spil.sdk.httplibrary.directive.Payload;

import java.util.List;

/**
 * Payload of DeleteAlarm / DeleteReminder: {"allTokens": [...]}.
 */
public class DeleteAlarmPayload extends Payload {

    /**
     * Tokens identify existing alarms or reminders.
     */
    private List<String> allTokens;

    public void setAllTokens(List<String> allTokens) {
        this.allTokens = allTokens;
    }
}
