// Stand-in for the JsBridge library by lzyzsd (com.github.lzyzsd.jsbridge, not served by any
// registry): a WebView whose page and app call each other's handlers by name with a string and an
// answer. The page gets window.WebViewJavascriptBridge (registerHandler, callHandler) once loaded;
// messages are JSON {handlerName, data, callbackId} or {responseId, responseData}, passed to the
// app through a JavaScript interface and to the page through _handleMessageFromNative.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){var id='js_'+(++seq);callbacks[id]=cb;m.callbackId=id;}"
            + "__jsBridgeNative.send(JSON.stringify(m));},"
            + "_handleMessageFromNative:function(m){"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(!h)return;"
            + "h(m.data,function(r){if(m.callbackId)__jsBridgeNative.send(JSON.stringify({responseId:m.callbackId,responseData:r}));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<JSONObject> pending = new ArrayList<>();
    private long nextId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(message);
                    }
                });
            }
        }, "__jsBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; callback gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        try {
            JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data);
            if (callback != null) {
                String id = "native_" + (++nextId);
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
            dispatch(message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page has loaded: it gets its side of the bridge and the messages sent before. */
    void onPageReady() {
        evaluateJavascript(PAGE_SCRIPT, null);
        List<JSONObject> queued = pending;
        pending = null;
        if (queued != null) {
            for (JSONObject message : queued) {
                dispatch(message);
            }
        }
    }

    private void dispatch(JSONObject message) {
        if (pending != null) {
            pending.add(message);
        } else {
            evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
        }
    }

    private void receive(String text) {
        try {
            JSONObject message = new JSONObject(text);
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction callback = callbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(message.optString("responseData", ""));
                }
                return;
            }
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            final String callbackId = message.optString("callbackId", null);
            // The library sends a message whose name has no registered handler to its default
            // handler; this stub has none, so such a message is dropped and the page's callback
            // never fires.
            if (handler != null) {
                handler.handler(message.optString("data", ""), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId != null) {
                            try {
                                dispatch(new JSONObject().put("responseId", callbackId).put("responseData", data));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // not a bridge message: ignored
        }
    }
}
