package com.baidu.speech.spil.sdk.comm.contact.net.verifycode;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;

/**
 * 发送/校验验证码的返回：{"code": 0, "msg": "..."}
 */
public class PhoneCodeResponseBean extends ResponseBase {
}
