package com.baidu.spil.sdk.httplibrary.bean;

import java.util.List;

/**
 * Answer of a SetDefinition proxy call; same shape as ViewDefinitionResponseBean.
 */
public class SetDefinitionResponseBean {

    private int code;
    private List<ViewDefinitionResponseBean.ViewDefinitionDirective> directives;

    public int getCode() {
        return code;
    }

    public List<ViewDefinitionResponseBean.ViewDefinitionDirective> getDirectives() {
        return directives;
    }
}
