package com.baidu.spil.ai.assistant.skilltab;

import com.google.gson.JsonElement;

/**
 * A link of a banner or ad: type "LINK" with link {"url": ...}, or type "FUNCTION" with a function
 * name (LIGHT, SKILL_LIST, SKILL_DETAIL, RES_LIST, ALBUM) and its params.
 */
public class Link {
    private String type;
    private JsonElement link;
    private Function function;

    public String getType() {
        return type;
    }

    public JsonElement getLink() {
        return link;
    }

    public Function getFunction() {
        return function;
    }

    public static class Function {
        private String name;
        private JsonElement params;

        public String getName() {
            return name;
        }

        public JsonElement getParams() {
            return params;
        }
    }
}
