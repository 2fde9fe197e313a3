/*
 * Gson bean holding a bot's type, version and description; it declares no accessors.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * bot_meta
 */

public class BotMeta {
    private String type;
    private String version;
    private String description;
}
