/*
 * Base type exposing a name that subclasses fill through the protected field; only a getter is
 * public.
 */
package com.baidu.speech.spil.sdk.comm.contact.bean;

/**
 * 可按名称拼音排序的对象
 */
public class PinYinObject {

    protected String name;

    public String getName() {
        return name;
    }
}
