/*
 * Converts a JSON array of push messages into chat items for display. Gson reads the array, and
 * the messages are sorted by PushMessage's own ordering. Each message then yields up to two items:
 * a user item from UserParser, and a reply item from the BaseParser registered for its namespace,
 * falling back to a VoiceOutputParser. The parser map is filled once in the constructor and only
 * read afterwards.
 */
package com.baidu.spil.ai.assistant.protocol.message.parser;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.UserChatItem;
import com.baidu.spil.ai.assistant.protocol.IParserFactory;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.sdk.httplibrary.message.PushMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MessageParserFactory implements IParserFactory {
    private static final String TAG = "DirectiveParserFactory";
    private Gson gson;
    private BaseParser defaultParser;
    /**
     * Keyed by each parser's getNameSpace value; a message whose namespace has no entry, including
     * a null namespace, gets defaultParser.
     */
    private HashMap<String, BaseParser> parsers;
    private UserParser userParser;

    public MessageParserFactory() {
        gson = new Gson();
        defaultParser = new VoiceOutputParser();
        parsers = new HashMap<>();
        createParsers();
        userParser = new UserParser();
    }

    private void createParsers() {
        BaseParser voiceOutputParser = new VoiceOutputParser();
        BaseParser screenParser = new ScreenParser();
        BaseParser audioParser = new AudioParser();
        parsers.put(voiceOutputParser.getNameSpace(), voiceOutputParser);
        parsers.put(screenParser.getNameSpace(), screenParser);
        parsers.put(audioParser.getNameSpace(), audioParser);
    }

    @Override
    public List<BaseChatItem> parser(String content) {
        LogUtil.logDebug(TAG, "parser");
        if (TextUtils.isEmpty(content)) {
            LogUtil.logDebug(TAG, "content is empty");
            return null;
        }
        try {
            List<PushMessage> pushMessage = gson.fromJson(content,
                    new TypeToken<List<PushMessage>>() {}.getType());
            if (pushMessage == null || pushMessage.size() == 0) {
                LogUtil.logError(TAG, "pushMessage == null");
                return null;
            }
            // Sorting uses PushMessage's natural ordering, so the output follows that ordering
            // rather than the order of the JSON array.
            Collections.sort(pushMessage);
            BaseChatItem baseChatItem;
            List<BaseChatItem> chatItems = new ArrayList<>();
            for (PushMessage message : pushMessage) {
                // UserParser returns null only for a null message, so each message normally
                // contributes a user item even when no reply item follows.
                UserChatItem userChatItem = userParser.parser(message);
                if (userChatItem != null) {
                    chatItems.add(userChatItem);
                }
                if (!TextUtils.isEmpty(message.getNameSpace())) {
                    LogUtil.logDebug(TAG, message.getNameSpace());
                } else {
                    LogUtil.logError(TAG, "nameSpace is null");
                }
                BaseParser parser = parsers.get(message.getNameSpace());
                if (parser == null) {
                    LogUtil.logError(TAG, "parser == null");
                    parser = defaultParser;
                }
                baseChatItem = parser.parseMessage(message);
                if (baseChatItem != null) {
                    // Only the reply item gets its timestamp here; an empty timestamp string
                    // leaves the item's timestamp untouched.
                    String timeString = message.getTimestamp();  //get time string
                    if (!TextUtils.isEmpty(timeString)) {
                        long parseLong = Utils.parseTimestamp(timeString);
                        LogUtil.logDebug(TAG, "parse long = " + parseLong);
                        baseChatItem.setTimestamp(parseLong);
                    } else {
                        LogUtil.logError(TAG, "timeString is empty");
                    }
                    chatItems.add(baseChatItem);
                } else {
                    LogUtil.logError(TAG, "baseChatItem == null");
                }


            }
            LogUtil.logDebug(TAG, "chatItems size = " + chatItems.size());
            return chatItems;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "push message parser error");
        }
        return null;
    }
}
