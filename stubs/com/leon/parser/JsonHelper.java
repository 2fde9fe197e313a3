// Stand-in for the small com.leon.parser JSON helper (not published anywhere): a thin wrapper
// over Gson.
package com.leon.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {
    private final Gson gson = buildGson();

    public Gson buildGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
