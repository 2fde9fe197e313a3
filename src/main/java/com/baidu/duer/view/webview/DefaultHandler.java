package com.baidu.duer.view.webview;

import org.json.JSONObject;

/**
 * Handles page calls that name no handler: answers with an empty object.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String handlerName, Object data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(new JSONObject());
        }
    }
}
