package com.baidu.spil.ai.assistant.setting.net;

import com.google.gson.JsonElement;

/**
 * Answer of the labSwitch settings service: {"code":0,"msg":"...","data":{...}}. data is kept as
 * JSON, so each caller parses it into its own bean (e.g. TTSBean).
 */
public class BaseResponseV2 {
    public int code;
    public String msg;
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
