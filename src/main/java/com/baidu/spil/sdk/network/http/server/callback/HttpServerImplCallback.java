/*
 * Hooks through which HttpServerImpl gets its reply text and passes on requests.
 */
package com.baidu.spil.sdk.network.http.server.callback;

public interface HttpServerImplCallback {
    String getBduss();

    void uploadDeviceInfo(String str);

    String getDeviceInfoReply();

    void onEnd();
}
