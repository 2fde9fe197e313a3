package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;

/**
 * Description： 获取通讯录接口请求返回
 */
public class GetContactListResponse extends ResponseBase {

}
