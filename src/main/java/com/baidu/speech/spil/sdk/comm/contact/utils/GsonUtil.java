/*
 * Holds the one Gson instance the contact module shares; Gson is thread-safe, so sharing it is
 * fine.
 */
package com.baidu.speech.spil.sdk.comm.contact.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共用的 Gson 实例
 */
public class GsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getGson() {
        return GSON;
    }
}
