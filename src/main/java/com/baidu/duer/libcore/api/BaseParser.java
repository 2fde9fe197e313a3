/*
 * parse builds a Gson from the builder's settings: the per-class deserializers, then an
 * EntryResponse deserializer (the builder's own or EntryDeserializer). It then reads the JSON as
 * EntryResponse parameterized with the target class. EntryDeserializer takes the status code and
 * message from the top level and deserializes "data", or the whole body when "data" is absent,
 * into the target through the Gson context, so per-class deserializers apply there too.
 */
package com.baidu.duer.libcore.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a response body into an EntryResponse of the target class. By default the body is the
 * envelope {"status": 0, "msg": "...", "data": {...}}; a body without "data" is itself the data.
 * A builder can replace the envelope deserializer and add deserializers for other classes.
 */
public class BaseParser<T> {
    private final Builder<T> builder;

    public BaseParser(Class<T> target) {
        builder = new Builder<T>();
        builder.setTarget(target);
        builder.setType(Builder.Type.model);
    }

    public BaseParser(Builder<T> builder) {
        this.builder = builder;
    }

    public EntryResponse<T> parse(String json) {
        // A new Gson is built on every call, so deserializers added to the builder after
        // construction still take effect.
        GsonBuilder gsonBuilder = new GsonBuilder();
        for (Map.Entry<Class, JsonDeserializer> entry : builder.deserializers.entrySet()) {
            gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        gsonBuilder.registerTypeHierarchyAdapter(EntryResponse.class,
                builder.baseResJDes != null ? builder.baseResJDes : new EntryDeserializer());
        Gson gson = gsonBuilder.create();
        // Builds EntryResponse<target> so the deserializer can read the target from the type
        // argument; e.g. target User gives EntryResponse<User>.
        Type type = TypeToken.getParameterized(EntryResponse.class, builder.target).getType();
        // Gson returns null for a null or empty json string instead of an EntryResponse.
        return gson.fromJson(json, type);
    }

    /**
     * The default envelope: "status" (or "code") and "msg" go to the Status, "data" to the target.
     */
    private static class EntryDeserializer implements JsonDeserializer<EntryResponse> {
        @Override
        public EntryResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            // parse always passes a parameterized type, so the cast holds for the top-level value.
            Type target = ((ParameterizedType) type).getActualTypeArguments()[0];
            EntryResponse response = new EntryResponse();
            JsonElement data = json;
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                // "status" is preferred; "code" is read only when "status" is absent, e.g.
                // {"code": 3, "msg": "x"} gives code 3.
                String codeKey = object.has("status") ? "status" : "code";
                // A missing or non-primitive code leaves the default 0, meaning success; a
                // non-numeric string primitive makes getAsInt throw NumberFormatException.
                if (object.has(codeKey) && object.get(codeKey).isJsonPrimitive()) {
                    response.getStatus().setCode(object.get(codeKey).getAsInt());
                }
                if (object.has("msg") && object.get("msg").isJsonPrimitive()) {
                    response.getStatus().setMsg(object.get("msg").getAsString());
                }
                // Without "data" the whole object, status fields included, is deserialized as the
                // target; e.g. {"id": 5} gives a target with id 5 and status code 0.
                if (object.has("data")) {
                    data = object.get("data");
                }
            }
            // A body that is not an object, such as an array, goes straight to the target type and
            // keeps the default status.
            response.setData(context.deserialize(data, target));
            return response;
        }
    }

    public static class Builder<T> {
        public enum Type {
            model
        }

        private Class<T> target;
        private Type type = Type.model;
        private JsonDeserializer baseResJDes;
        /**
         * Keyed by class, so adding a second deserializer for the same class replaces the first.
         */
        private final Map<Class, JsonDeserializer> deserializers = new HashMap<>();

        public Builder<T> setTarget(Class<T> target) {
            this.target = target;
            return this;
        }

        public Builder<T> setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Replaces the envelope deserializer of the EntryResponse.
         */
        public Builder<T> setBaseResJDes(JsonDeserializer baseResJDes) {
            this.baseResJDes = baseResJDes;
            return this;
        }

        public Builder<T> addDeserializer(Class clazz, JsonDeserializer deserializer) {
            deserializers.put(clazz, deserializer);
            return this;
        }
    }
}
