/*
 * Describes where playing content comes from as a type string plus a data block holding one
 * endpoint. DataApi bundles an HTTP method, a url and an ApiType telling whether the endpoint
 * returns a list, detail info or lyrics; Gson can fill it through the no-argument constructor, or
 * callers build it with all three values.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Where the playing content comes from: its type (music or unicast) and the api of its list.
 */
public class Resource {
    /**
     * What an api returns.
     */
    public enum ApiType {
        list,
        detailinfo,
        lrc
    }

    private String type;
    private ResourceData data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ResourceData getData() {
        return data;
    }

    public void setData(ResourceData data) {
        this.data = data;
    }

    public static class ResourceData {
        private DataApi api;

        public DataApi getApi() {
            return api;
        }

        public void setApi(DataApi api) {
            this.api = api;
        }
    }

    /**
     * An HTTP endpoint of a content service.
     */
    public static class DataApi {
        private String method;
        private String url;
        /**
         * Gson maps api_type onto ApiType by constant name, so the value must be exactly list,
         * detailinfo or lrc; any other string leaves the field null.
         */
        @SerializedName("api_type")
        private ApiType apiType;

        public DataApi() {
        }

        public DataApi(String method, String url, ApiType apiType) {
            this.method = method;
            this.url = url;
            this.apiType = apiType;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setApiType(ApiType apiType) {
            this.apiType = apiType;
        }
    }
}
