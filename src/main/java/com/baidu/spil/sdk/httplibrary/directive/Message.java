/*
 * Public msgType and msgId default to -1 and an empty string until assigned.
 */
package com.baidu.spil.sdk.httplibrary.directive;

public class Message {
    public int msgType = -1;
    public String msgId = "";
}
