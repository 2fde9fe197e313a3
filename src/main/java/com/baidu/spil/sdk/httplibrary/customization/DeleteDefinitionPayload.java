package com.baidu.spil.sdk.httplibrary.customization;

import com.baidu.spil.sdk.httplibrary.directive.Payload;

/**
 * Payload of DeleteDefinition: {"token": the definition's token}.
 */
public class DeleteDefinitionPayload extends Payload {

    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
