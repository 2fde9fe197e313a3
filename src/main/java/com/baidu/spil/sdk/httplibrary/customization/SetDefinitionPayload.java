package com.baidu.spil.sdk.httplibrary.customization;

import com.baidu.spil.sdk.httplibrary.directive.Payload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * The numeric fields default to 0 and the others to null until set.
 */
public class SetDefinitionPayload extends Payload implements Serializable {
    private String        key;
    private JsonArray     value;

    private long          pageStamp;
    private String        token;
    private int           recommend;

    private long          recommendId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public JsonArray getValue() {
        return value;
    }

    public void setValue(JsonArray value) {
        this.value = value;
    }

    /**
     * Creates the array on first use, so adding works whether or not setValue ran, and elements
     * keep insertion order. After setValue(null), the next add starts a fresh array.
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
