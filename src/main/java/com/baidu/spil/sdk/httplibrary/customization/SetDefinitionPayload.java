/*
 * A Payload that carries a key, a JSON array value and the pageStamp, token, recommend and
 * recommendId fields, and that supports Java serialization. serialPersistentFields limits default
 * serialization to five fields. writeObject and readObject then move the array separately, as JSON
 * text. addValue builds the array one element at a time, while setValue replaces it whole.
 */
package com.baidu.spil.sdk.httplibrary.customization;

import com.baidu.spil.sdk.httplibrary.directive.Payload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

public class SetDefinitionPayload extends Payload implements Serializable {
    private String        key;
    private JsonArray     value;

    private long          pageStamp;
    private String        token;
    private int           recommend;

    private long          recommendId;

    // The array is written separately as JSON text, since JsonArray is not Serializable.
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("key", String.class),
            new ObjectStreamField("pageStamp", long.class),
            new ObjectStreamField("token", String.class),
            new ObjectStreamField("recommend", int.class),
            new ObjectStreamField("recommendId", long.class)
    };

    /**
     * Writes the five listed fields first, then the array as a string; readObject must read them
     * back in the same order, or the stream gets out of step.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null array is written as a null object, so after reading it stays distinct from an
        // empty array, which is written as "[]".
        out.writeObject(value == null ? null : value.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        // Parsing "[]" gives an empty JsonArray; text that is not a JSON array makes
        // getAsJsonArray throw IllegalStateException.
        value = json == null ? null : new JsonParser().parse(json).getAsJsonArray();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public JsonArray getValue() {
        return value;
    }

    /**
     * Stores the caller's array object itself, so later changes the caller makes to it show up
     * here.
     */
    public void setValue(JsonArray value) {
        this.value = value;
    }

    /**
     * Creates the array on first use, so two calls on a fresh payload leave an array of two
     * elements; after setValue(null), the next call starts a new array.
     */
    public void addValue(JsonElement value) {
        if (this.value == null) {
            this.value = new JsonArray();
        }
        this.value.add(value);
    }

    public long getPageStamp() {
        return pageStamp;
    }

    public void setPageStamp(long pageStamp) {
        this.pageStamp = pageStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }
}
