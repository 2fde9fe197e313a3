package com.baidu.spil.sdk.httplibrary.bean;

import com.baidu.spil.sdk.httplibrary.customization.SetDefinitionPayload;

import java.util.List;

/**
 * Answer of a ViewDefinition proxy call: {"code": 0, "directives": [definition]}, each definition
 * shaped as a SetDefinitionPayload {"key", "value": [...], "token", "pageStamp", "recommend",
 * "recommendId"}.
 */
public class ViewDefinitionResponseBean {

    private int code;
    private List<ViewDefinitionDirective> directives;

    public int getCode() {
        return code;
    }

    public List<ViewDefinitionDirective> getDirectives() {
        return directives;
    }

    public static class ViewDefinitionDirective extends SetDefinitionPayload {
    }
}
