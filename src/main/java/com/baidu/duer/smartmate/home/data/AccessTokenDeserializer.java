/*
 * Turns a JSON reply into an EntryResponse whose data field is deserialized as the first type
 * argument of the requested type; Gson calls deserialize, which passes straight to
 * parseEntryResponse. A present nonzero "code" makes the result null, so callers see a rejected
 * reply the same way as a JSON null.
 */
package com.baidu.duer.smartmate.home.data;

import com.baidu.duer.libcore.api.EntryResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class AccessTokenDeserializer<T> implements JsonDeserializer {
    public AccessTokenDeserializer() {
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {
        return this.parseEntryResponse(jsonElement, type, jsonDeserializerContext);
    }

    /**
     * The requested type must be a ParameterizedType such as EntryResponse<BaiduOauthToken>,
     * because its first type argument picks the class for "data"; a plain Class fails the cast.
     */
    public EntryResponse<T> parseEntryResponse(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {
        EntryResponse toReturn = null;
        EntryResponse entryResponse;
        if (!jsonElement.isJsonNull()) {
            entryResponse = new EntryResponse<>();
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            boolean abort = false;
            if (jsonObject != null) {
                // For example {"code":0,"data":{...}} gives a filled response, {"code":3} gives
                // null, and a reply with no "code" at all counts as success.
                if (jsonObject.has("code") && jsonObject.get("code").getAsInt() != 0) {
                    abort = true;
                }

                if (!abort) {
                    if (jsonObject.has("data")) {
                        entryResponse.setData(jsonDeserializerContext.deserialize(jsonObject.get("data"), ((ParameterizedType) type).getActualTypeArguments()[0]));
                    }

                    toReturn = entryResponse;
                }
            }
        }

        return toReturn;
    }
}
