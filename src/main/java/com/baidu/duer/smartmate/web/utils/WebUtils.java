/*
 * Parses a JSON command and returns the raw JSON text of its "content" member. Input that is not a
 * JSON object, fails to parse or has no "content" member is returned unchanged, and parse failures
 * are logged with the command.
 */
package com.baidu.duer.smartmate.web.utils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 网页工具类
 */
public class WebUtils {

    public static String extractContent(String command) {
        String finalCommand = command;
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonEl = parser.parse(command);

            if (jsonEl != null) {
                JsonObject jsonObj = jsonEl.getAsJsonObject();
                if (jsonObj != null && jsonObj.has("content")) {
                    JsonElement contentEl = jsonObj.get("content");
                    // toString gives the member's JSON text, so {"content":"hi"} yields "hi" with
                    // its quotes, and {"content":{"a":1}} yields {"a":1}.
                    finalCommand = contentEl.toString();
                }
            }
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(WebUtils.class, "parserCommand : " + command, e);
        }
        return finalCommand;
    }
}
