package com.baidu.duer.view.webview;

/**
 * The native side of the page bridge: handlers the page can call, and calls into the page.
 */
public interface WebViewJavascriptBridge {
    void registerHandler(String handlerName, BridgeHandler handler);

    void callHandler(String handlerName, Object data, CallBackFunction callBack);
}
