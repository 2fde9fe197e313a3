/*
 * A bean of one call entry. It has no setters or constructor, so the fields keep their defaults
 * unless they are filled from outside; CallLogType turns the type into text.
 */
package com.baidu.speech.spil.sdk.comm.contact.bean;

/**
 * 通话日志条目，type 取 android.provider.CallLog.Calls 的类型值
 */
public class CallLog {

    private String name;
    private String phone;
    private int type;
    private int date;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public int getDate() {
        return date;
    }
}
