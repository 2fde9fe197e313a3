package com.baidu.spil.ai.network.nanohttpd.protocols.http;

import com.baidu.spil.ai.network.nanohttpd.protocols.http.request.Method;

import java.io.IOException;
import java.util.Map;

/**
 * One HTTP request as the server's handler sees it.
 */
public interface IHTTPSession {

    /**
     * The request path without its query, e.g. "/get/bduss".
     */
    String getUri();

    /**
     * The request method, or null for a method other than those in Method.
     */
    Method getMethod();

    /**
     * Reads the request body and puts it, as UTF-8 text, into files under "postData".
     */
    void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException;
}
