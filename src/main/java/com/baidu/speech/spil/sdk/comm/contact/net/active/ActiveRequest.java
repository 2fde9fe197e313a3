/*
 * Request body carrying only the nickname, serialized by Gson from its single field.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.active;

/**
 * 开通/解绑请求：{"nickName": "..."}
 */
public class ActiveRequest {

    private String nickName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
