/*
 * Builds a BindDeviceInfo from a bind reply whose status.device_status field carries a second JSON
 * document inside a string. That string is parsed on its own into a DeviceStatus. The whole object
 * is then parsed with a fresh Gson, and the separately parsed DeviceStatus is set on the result's
 * status, replacing whatever the plain parse put there. Input that is not a JSON object yields
 * null.
 */
package com.baidu.duer.smartmate.home.data;

import android.text.TextUtils;

import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BindDeviceDeserializer implements JsonDeserializer {
    public BindDeviceDeserializer() {
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {
        return this.parseBindDevice(jsonElement, type, jsonDeserializerContext);
    }

    public BindDeviceInfo parseBindDevice(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {

        BindDeviceInfo bindDeviceInfo = null;
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            DeviceStatus deviceStatus = null;
            if (jsonObject.has("status")) {
                JsonObject statusObject = null;
                JsonElement jsonElement1 = jsonObject.get("status");
                if (jsonElement1.isJsonObject()) {
                    statusObject = jsonElement1.getAsJsonObject();
                    if (statusObject.has("device_status")) {
                        // device_status holds a nested JSON string
                        String status = statusObject.get("device_status").getAsString();
                        if (!TextUtils.isEmpty(status)) {
                            // An empty string leaves deviceStatus null, and a string that is not
                            // valid JSON makes Gson throw, which aborts the whole parse.
                            deviceStatus = new Gson().fromJson(status, DeviceStatus.class);
                        }
                    }
                }


            }

            // A new Gson has no adapters registered, so this deserializer is not entered again for
            // the nested parse.
            bindDeviceInfo = new Gson().fromJson(jsonElement, BindDeviceInfo.class);
            if (bindDeviceInfo != null && bindDeviceInfo.getStatus() != null) {

                // This runs even when deviceStatus stayed null, so a missing or empty
                // device_status clears the field on the result.
                bindDeviceInfo.getStatus().setDeviceStatus(deviceStatus);
            }
        }


        return bindDeviceInfo;
    }
}
