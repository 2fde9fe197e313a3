package com.baidu.duer.view.webview;

/**
 * Native handler of a call that the page makes through the bridge.
 */
public interface BridgeHandler {
    void handler(String handlerName, Object data, CallBackFunction function);
}
