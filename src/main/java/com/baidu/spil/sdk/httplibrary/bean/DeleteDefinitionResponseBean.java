package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Answer of a DeleteDefinition proxy call: {"code": 0}.
 */
public class DeleteDefinitionResponseBean {

    private int code;

    public int getCode() {
        return code;
    }
}
