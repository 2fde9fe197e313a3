package com.baidu.speech.spil.sdk.comm.contact.net;

/**
 * 请求体基类
 */
public class RequestBase {
}
