/*
 * Base for parsers keyed by a directive namespace. Subclasses pass their namespace to the
 * constructor and turn one Directive into a chat item, or null.
 */
package com.baidu.spil.ai.assistant.protocol.directive.parser;

import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.sdk.httplibrary.directive.Directive;

public abstract class BaseParser {

    protected String nameSpace;

    public BaseParser(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public abstract BaseChatItem parseDirective(Directive directive);
}
