/*
 * Converts a unicast item JSON object into UnicastItem while accepting an artist field sent either
 * as an array or as a single string. The single string is taken out of the object and wrapped in a
 * one-element list, the remaining object is parsed by a plain Gson, and the list is set on the
 * result afterwards.
 */
package com.baidu.duer.smartmate.unicast.data;

import com.baidu.duer.smartmate.unicast.bean.UnicastItem;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UnicastItemDeserializer implements JsonDeserializer<UnicastItem> {


    @Override
    public UnicastItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return deserializeItem(jsonElement, type, jsonDeserializationContext);
    }


    public UnicastItem deserializeItem(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        UnicastItem result = null;
        if (jsonElement != null) {

            JsonObject elementObj = jsonElement.getAsJsonObject();
            List<String> artist = null;
            // a single artist string is wrapped into a list
            if (elementObj.has("artist")) {
                JsonElement jsonTrans = elementObj.get("artist");
                // Arrays are left in place for Gson to map directly; for example "artist":"A" is
                // removed and becomes the list [A], set after parsing.
                if (!jsonTrans.isJsonArray()) {
                    String transStr = jsonTrans.getAsString();
                    artist = new ArrayList<String>();
                    artist.add(transStr);
                    elementObj.remove("artist");
                }
            }

            // A fresh Gson has no custom deserializers registered, so parsing here does not
            // recurse back into this class.
            Gson gson = new Gson();
            String json = elementObj.toString();
            result = gson.fromJson(json, UnicastItem.class);
            if (result != null && artist != null) {
                result.setArtist(artist);
            }
        }
        return result;
    }
}
