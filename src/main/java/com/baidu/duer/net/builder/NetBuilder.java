/*
 * Holds the settings of one request in fields with fluent setters that return the subclass type B,
 * so chains on NetGetBuilder or NetPostBuilder keep their own type. BaseApi fills the url, tag,
 * params, headers and parser, and the getters expose the values to the code that sends the
 * request.
 */
package com.baidu.duer.net.builder;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.net.config.ParamType;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything one request needs: address, parameters, headers, parser, cache and timeouts. The
 * timeouts are in milliseconds; 0 keeps the client's own.
 */
public class NetBuilder<B extends NetBuilder> {
    private int requestCode;
    private String url;
    /**
     * Defaults to the empty string, and setTag maps null to it, so getTag never returns null.
     */
    private String tag = "";
    /**
     * setParams replaces this map rather than merging into it, and setParams(null) leaves it null.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private BaseParser parser;
    /**
     * Whether a response may be served from cache; in BaseApi only requestGet sets it.
     */
    private boolean cacheEnabled;
    private boolean forceLoadAfterCache;
    private long connTimeout;
    private long readTimeout;
    private long writeTimeout;
    /**
     * Form parameters unless setParamType changes it.
     */
    private ParamType paramType = ParamType.form;

    public B setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        // Unchecked cast to B; it holds when a subclass names itself as B, as NetGetBuilder and
        // NetPostBuilder do.
        return (B) this;
    }

    public B setUrl(String url) {
        this.url = url;
        return (B) this;
    }

    public B setTag(String tag) {
        this.tag = tag == null ? "" : tag;
        return (B) this;
    }

    public B setParams(Map<String, String> params) {
        this.params = params;
        return (B) this;
    }

    public B setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return (B) this;
    }

    public B setParser(BaseParser parser) {
        this.parser = parser;
        return (B) this;
    }

    public B setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return (B) this;
    }

    public B setParamType(ParamType paramType) {
        this.paramType = paramType;
        return (B) this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public BaseParser getParser() {
        return parser;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isForceLoadAfterCache() {
        return forceLoadAfterCache;
    }

    public long getConnTimeout() {
        return connTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public ParamType getParamType() {
        return paramType;
    }
}
