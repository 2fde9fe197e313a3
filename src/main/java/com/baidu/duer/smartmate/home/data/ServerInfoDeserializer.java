/*
 * Converts a reply into an EntryListResponse, filling its status from the "status" and "msg"
 * fields and its data from "data"; Gson calls deserialize, which passes to parseEntryListResponse.
 * A single "data" object becomes a one-element list, so callers expecting a list can read a reply
 * shaped as an object. JSON null input yields null.
 */
package com.baidu.duer.smartmate.home.data;

import com.baidu.duer.libcore.api.EntryListResponse;
import com.baidu.duer.libcore.api.Status;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ServerInfoDeserializer<T> implements JsonDeserializer {
    public ServerInfoDeserializer() {
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {
        return this.parseEntryListResponse(jsonElement, type, jsonDeserializerContext);
    }

    /**
     * type must be a ParameterizedType; its first type argument is the class that the data element
     * is deserialized as.
     */
    public EntryListResponse<T> parseEntryListResponse(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {
        EntryListResponse toReturn = null;
        if (!jsonElement.isJsonNull()) {
            EntryListResponse jsonObject1 = new EntryListResponse() ;
            JsonObject entryListResponse = jsonElement.getAsJsonObject();
            if (entryListResponse != null) {

                Status status =  jsonObject1.getStatus();
                if (entryListResponse.has("status")) {
                    // The numeric status collapses to 0 on zero and 1 on anything else, so 0 stays
                    // 0 while 404 becomes 1; a non-numeric status makes getAsInt throw.
                    status.setCode(entryListResponse.get("status").getAsInt()==0?0:1);
                }
                if (entryListResponse.has("msg")) {
                    status.setMsg(entryListResponse.get("msg").getAsString());
                }
                jsonObject1.setStatus(status);


                JsonElement jsonObject = entryListResponse.get("data");

                // Only a JSON object is accepted; an array, a primitive or a missing "data" falls
                // to the else branch.
                if (jsonObject != null && jsonObject.isJsonObject()) {
                    Type jsonArray = ((ParameterizedType) type).getActualTypeArguments()[0];
                    ArrayList<T> list1 = new ArrayList<>();
                    T dataList = jsonDeserializerContext.deserialize(jsonObject, jsonArray);
                    // A null result from the context leaves an empty list rather than a list
                    // holding null.
                    if (dataList != null) {
                        list1.add(dataList);
                    }
                    jsonObject1.setData(list1);
                }else{
                    // Collections.EMPTY_LIST is shared and immutable, so adding to this data
                    // throws UnsupportedOperationException.
                    jsonObject1.setData(Collections.EMPTY_LIST);
                }
                toReturn = jsonObject1;
            }
        }

        return toReturn;
    }
}
