package com.baidu.spil.ai.network.nanohttpd.protocols.http.request;

/**
 * HTTP request methods the server tells apart; a request with any other method has none.
 */
public enum Method {
    GET,
    POST
}
