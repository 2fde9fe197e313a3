/*
 * Base for directive parsers that are bound to a namespace: each subclass passes its fixed
 * namespace to the constructor, and getNameSpace supplies the key MessageParserFactory stores it
 * under.
 */
package com.baidu.spil.ai.assistant.protocol.message.parser;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.sdk.httplibrary.message.PushMessage;

public abstract class BaseParser {

    protected String nameSpace;

    public abstract BaseChatItem parseMessage(PushMessage directive);

    public String getNameSpace() {
        return nameSpace;
    }

    public BaseParser(String nameSpace) {
        this.nameSpace = nameSpace;
    }

}
