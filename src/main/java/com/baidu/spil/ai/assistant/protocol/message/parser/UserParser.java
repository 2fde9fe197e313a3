/*
 * Builds the user-side chat item for a push message from its sn, recognition result, parsed
 * timestamp and recognition feedback status; it returns null only when the message itself is null.
 */
package com.baidu.spil.ai.assistant.protocol.message.parser;

import com.baidu.spil.ai.assistant.infoflow.UserChatItem;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.sdk.httplibrary.message.PushMessage;

public class UserParser {

    private static final String TAG = "UserParser";

    public UserChatItem parser(PushMessage pushMessage) {
        UserChatItem userChatItem = null;
        if (pushMessage != null) {
            userChatItem = new UserChatItem();
            userChatItem.setContent(pushMessage.getSn());
            userChatItem.setContent2(pushMessage.getRecogResult());
            // Unlike the factory's reply items, the timestamp is parsed here without first
            // checking for an empty string.
            userChatItem.setTimestamp(Utils.parseTimestamp(pushMessage.getTimestamp()));
            userChatItem.setFeedbackStatus(pushMessage.getRecogFeedback());
        }
        return userChatItem;
    }

}
