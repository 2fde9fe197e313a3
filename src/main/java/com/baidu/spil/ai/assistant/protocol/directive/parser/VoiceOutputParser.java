/*
 * Parses directives in the voice output namespace by decoding the payload as a SpeakPayload and
 * putting its content in the answer of a DuerChatItem.
 */
package com.baidu.spil.ai.assistant.protocol.directive.parser;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerChatItem;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.voiceoutput.SpeakPayload;
import com.google.gson.Gson;

/**
 * Desc：语音输出指令的解析
 */

public class VoiceOutputParser extends BaseParser {

    private static final String TAG = "VoiceOutputParser";

    private Gson gson = new Gson();

    public VoiceOutputParser() {
        super("ai.dueros.device_interface.voice_output");
    }

    @Override
    public BaseChatItem parseDirective(Directive directive) {
        // The item is created before decoding but discarded on any failure, so callers get either
        // a filled item or null. Failures include a null directive and a payload that Gson cannot
        // map or that decodes to null.
        DuerChatItem duerChatItem = new DuerChatItem();
        try {
            SpeakPayload speakPayload = gson.fromJson(directive.getPayload(), SpeakPayload.class);
            duerChatItem.setAnswer(speakPayload.getContent());
        } catch (Exception e) {
            LogUtil.logError(TAG, "parse VoiceOutput error");
            e.printStackTrace();
            return null;
        }
        return duerChatItem;
    }
}
