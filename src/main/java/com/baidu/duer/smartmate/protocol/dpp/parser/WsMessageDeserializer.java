/*
 * Gson deserializer that builds a WsMessage from one pushed JSON object: it copies msgid,
 * from_device_id, name and time, then types the data object by name. Data for device_status
 * becomes BindDeviceInfo, sync_status becomes SyncStatusMsg, and anything else becomes a SERVER
 * DetailMessage. Errors are logged instead of thrown, so a bad element yields a partly filled
 * message rather than breaking the list.
 */
package com.baidu.duer.smartmate.protocol.dpp.parser;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.home.data.BindDeviceDeserializer;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DetailMessage;
import com.baidu.duer.smartmate.protocol.dpp.bean.SyncStatusMsg;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 解析服务端推送消息
 */

public class WsMessageDeserializer implements JsonDeserializer<WsMessage> {

    /**
     * Called by Gson once for each element of the list that WsMsgParser.parseMessages reads.
     */
    @Override
    public WsMessage deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        WsMessage bindDeviceResult = parseMessage(json, typeOfT, context);
        return bindDeviceResult;
    }

    /**
     * Input that is not a JSON object returns an empty WsMessage. A message without data gets no
     * msgType, so dispatch filters it without treating it as any kind.
     */
    public WsMessage parseMessage(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
        WsMessage wsMessage = new WsMessage();
        try {
            if (json.isJsonObject()) {
                JsonObject asJsonObject = json.getAsJsonObject();
                if (asJsonObject.has("msgid")) {
                    JsonElement jsonElement = asJsonObject.get("msgid");
                    wsMessage.setMsgid(jsonElement.getAsLong());
                }
                if (asJsonObject.has("from_device_id")) {
                    JsonElement jsonElement = asJsonObject.get("from_device_id");
                    wsMessage.setDeviceId(jsonElement.getAsString());
                }
                // name is read before data on purpose, because it selects how data is parsed.
                String name = null;
                if (asJsonObject.has("name")) {
                    JsonElement jsonElement = asJsonObject.get("name");
                    name = jsonElement.getAsString();
                    wsMessage.setName(name);
                }
                if (asJsonObject.has("time")) {
                    JsonElement jsonElement = asJsonObject.get("time");
                    wsMessage.setTimestamp(jsonElement.getAsLong());
                }
                if (asJsonObject.has("data")) {
                    JsonElement jsonElement = asJsonObject.get("data");
                    JsonObject dataJson = jsonElement.getAsJsonObject();
                    // These Gson instances are built per message; only the device status branch
                    // registers BindDeviceDeserializer.
                    if ("device_status".equals(name)) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(BindDeviceInfo.class, new BindDeviceDeserializer());
                        Gson gson = gsonBuilder.create();
                        BindDeviceInfo bindDeviceJson = gson.fromJson(dataJson, BindDeviceInfo.class);
                        wsMessage.setBindDevice(bindDeviceJson);
                        wsMessage.setMsgType(WsMessage.MsgType.DEVICE_STATUS);
                    } else if ("sync_status".equals(name)) {
                        Gson gson = new Gson();
                        SyncStatusMsg asw = gson.fromJson(dataJson, SyncStatusMsg.class);
                        wsMessage.setSyncStatusMsg(asw);
                        wsMessage.setMsgType(WsMessage.MsgType.SYNC_STATUS);
                    } else {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // 异常情况: payload为空数组时改为空对象
                        String replaceString = dataJson.toString();
                        // JsonObject.toString writes compact JSON, so the literal without spaces
                        // matches. Every occurrence of "payload":[] anywhere in the data is
                        // replaced with an empty object, so that Gson can read payload as an
                        // object.
                        if (replaceString.contains("\"payload\":[]")) {
                            ConsoleLogger.logError(WsMessageDeserializer.class, "data error \uff1afixed=======" + replaceString);

                            replaceString = replaceString.replace("\"payload\":[]", "\"payload\":{}");
                        }
                        Gson gson = gsonBuilder.create();
                        DetailMessage asw = gson.fromJson(replaceString, DetailMessage.class);
                        wsMessage.setData(asw);
                        wsMessage.setMsgType(WsMessage.MsgType.SERVER);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a non-object data or a wrong field type, is logged with the
            // raw JSON. The fields set before the failure are kept.
            ConsoleLogger.logExceptionWithMessage(WsMessageDeserializer.class, "parser error :::: " + json, e);
        }
        return wsMessage;
    }
}
