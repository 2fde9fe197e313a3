/*
 * Builds the user-side chat item of a push message by copying its sn as content, its recognition
 * result as second content, and its timestamp as parsed by Utils.parseTimestamp; a null message
 * yields null.
 */
package com.baidu.spil.ai.assistant.protocol.directive.parser;

import com.baidu.spil.ai.assistant.infoflow.UserChatItem;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.sdk.httplibrary.directive.PushMessage;

/**
 * 用户识别结果解析
 */

public class UserParser {

    private static final String TAG = "UserParser";

    public UserChatItem parser(PushMessage pushMessage) {
        if (pushMessage != null) {
            UserChatItem userChatItem = new UserChatItem();
            userChatItem.setContent(pushMessage.getSn());
            userChatItem.setContent2(pushMessage.getRecogResult());
            userChatItem.setTimestamp(Utils.parseTimestamp(pushMessage.getTimestamp()));
            return userChatItem;
        }
        return null;
    }
}
