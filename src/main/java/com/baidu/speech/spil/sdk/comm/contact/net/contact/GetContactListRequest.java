package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import com.baidu.speech.spil.sdk.comm.contact.net.RequestBase;

/**
 * Description：拉取通讯录中联系人信息
 */
public class GetContactListRequest extends RequestBase {

}
