/*
 * Turns an audio-player push directive into a chat item. Only a directive whose name equals the
 * Stop directive name yields a DuerChatItem, carrying the fixed STOP_CONTENT answer and the
 * directive's sn; any other directive, or a null one, gives null.
 */
package com.baidu.spil.ai.assistant.protocol.message.parser;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerChatItem;
import com.baidu.spil.sdk.httplibrary.message.PushMessage;
import com.baidu.spil.sdk.httplibrary.message.audio.Constants;

public class AudioParser extends BaseParser {

    private static final String TAG = "AudioParser";
    private static final String STOP_CONTENT = "已暂停";

    @Override
    public BaseChatItem parseMessage(PushMessage directive) {
        if (directive != null) {
            String name = directive.getName();
            if (Constants.Directives.Stop.NAME.equals(name)) {
                DuerChatItem duerChatItem = new DuerChatItem();
                duerChatItem.setAnswer(STOP_CONTENT);
                duerChatItem.setContent(directive.getSn());
                return duerChatItem;
            }
        }
        return null;
    }

    public AudioParser() {
        // Registers under this namespace, which MessageParserFactory uses as its lookup key.
        super("ai.dueros.device_interface.audio_player");
    }
}
