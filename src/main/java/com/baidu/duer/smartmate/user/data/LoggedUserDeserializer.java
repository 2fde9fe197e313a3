/*
 * Turns a response JSON object into an EntryResponse by lifting error_code and error_msg into its
 * Status and deserializing the same whole object as the data payload. The payload type is the
 * first type argument of the requested type, so this deserializer must be used for a parameterized
 * EntryResponse type.
 */
package com.baidu.duer.smartmate.user.data;

import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.api.Status;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class LoggedUserDeserializer<T> implements JsonDeserializer<EntryResponse<T>> {
    @Override
    public EntryResponse<T> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        EntryResponse<T> result = deserializeResponse(jsonElement, type, jsonDeserializationContext);
        return result;

    }

    public EntryResponse<T> deserializeResponse(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A JSON null produces no response at all rather than an empty one.
        if (jsonElement.isJsonNull()) {
            return null;
        }
        EntryResponse<T> result = new EntryResponse();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Status status = result.getStatus();
        if (jsonObject.has("error_code")) {
            JsonElement jsonTrans = jsonObject.get("error_code");
            Integer code = jsonTrans.getAsInt();
            status.setCode(code);
        }
        if (jsonObject.has("error_msg")) {
            JsonElement jsonTrans = jsonObject.get("error_msg");
            String msg = jsonTrans.getAsString();
            status.setMsg(msg);
        }
        result.setStatus(status);

        // 反序列化data对象。
        if (jsonObject == null || !jsonObject.isJsonObject()) {
            result.setData(null);
        } else {
            // The cast fails if the requested type is a raw EntryResponse without a type argument.
            ParameterizedType pType = (ParameterizedType) type;
            // The data is read from the top-level object, not from a nested field, so the payload
            // deserialization sees the error keys alongside the payload fields.
            result.setData((T) jsonDeserializationContext.deserialize(jsonObject, pType.getActualTypeArguments()[0]));
        }
        return result;
    }
}
