/*
 * Contract for turning one JSON string into the chat items it describes.
 */
package com.baidu.spil.ai.assistant.protocol;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;

import java.util.List;

public interface IParserFactory {

    List<BaseChatItem> parser(String json);

}
