/*
 * Holds constants for network setup: a list of excluded device model names and a mutable debug
 * flag.
 */
package com.baidu.spil.ai.assistant.network;

/**
 * 配网相关常量
 */
public class Constants {

    public static final String[] excludedModels = new String[]{ "Nokia X6"};

    public static boolean debugEnabled = false;

    public static class IntentExtra {

    }
}
