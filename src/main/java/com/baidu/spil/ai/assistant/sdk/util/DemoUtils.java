/*
 * Turns any object into indented JSON text with Gson, for printing test output.
 */
package com.baidu.spil.ai.assistant.sdk.util;

import com.google.gson.GsonBuilder;

public class DemoUtils {
    /**
     * 用于测试输出的json字符串
     *
     * @param o object
     * @return 格式化的Json字符串
     */
    public static String toPrettyJson(Object o) {
        // A new Gson is built on each call, and setPrettyPrinting makes the output multi-line and
        // indented.
        return new GsonBuilder().setPrettyPrinting().create().toJson(o);
    }
}
