/*
 * Turns a voice-output directive into a DuerChatItem whose answer is the directive's TTS text; it
 * also serves as the factory's fallback for unregistered namespaces.
 */
package com.baidu.spil.ai.assistant.protocol.message.parser;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerChatItem;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.message.PushMessage;

public class VoiceOutputParser extends BaseParser {

    private static final String TAG = "VoiceOutputParser";

    @Override
    public BaseChatItem parseMessage(PushMessage directive) {
        // The item is created as a DuerChatItem, so the casts below always succeed; a null
        // directive throws on the first call, and the catch returns null.
        BaseChatItem baseChatItem = new DuerChatItem();
        try {
            ((DuerChatItem) baseChatItem).setFeedbackStatus(directive.getResFeedback());
            if (!TextUtils.isEmpty(directive.getTtsText())) {
                ((DuerChatItem) baseChatItem).setAnswer(directive.getTtsText());
                ((DuerChatItem) baseChatItem).setContent(directive.getSn());
            } else {
                // A directive without TTS text yields no reply item, even though its feedback
                // status was already set.
                baseChatItem = null;
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "parse VoiceOutput error");
            e.printStackTrace();
            baseChatItem = null;
        }
        return baseChatItem;
    }

    public VoiceOutputParser() {
        super("ai.dueros.device_interface.voice_output");
    }

}
