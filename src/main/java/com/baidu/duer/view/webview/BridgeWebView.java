package com.baidu.duer.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.libcore.Config;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.libcore.view.DuAlertDialog;
import com.baidu.duer.sdk.R;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.view.webview.controller.BridgeWebViewController;
import com.baidu.duer.view.webview.model.BridgeWebViewModelChangeListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * bridge
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends NestedWebView implements WebViewJavascriptBridge, BridgeWebViewModelChangeListener {

    public BridgeWebView(Context context) {
        super(context);
        // Every constructor runs init after super, so handlers, settings and clients are in place
        // before any page can load.
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private final String tag = "BridgeWebView";
    private final String bridgeJsFileName = "WebViewJavascriptBridge.js";
    /**
     * Counter that is put into each callback id; it only grows when a message carries a callback.
     */
    long uniqueId = 0;
    /**
     * Pending replies, keyed either by a JAVA_CB_ id from queueMessage or by a function name from
     * loadUrlWithCallback; each entry is removed once it is answered.
     */
    Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * Handler name to handler; fetchQueue looks up incoming page requests here by their handler
     * name.
     */
    Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    /**
     * Used by fetchQueue for incoming messages that carry no handler name.
     */
    BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * Non-null only until the first onPageFinished, which flushes it and sets it to null for good;
     * sendOrQueue treats null as meaning the bridge is ready.
     */
    List<Message> startupMessages = new ArrayList<Message>();

    public Map<String, BridgeHandler> getMessageHandlers() {
        // Returns the live map itself, so changes made by callers affect handler lookup.
        return messageHandlers;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        // Handlers are registered first, from the asset function list, before any client or page
        // is set up.
        registerNativeFunctions();
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Removes this named interface only on versions before KitKat.
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Config.isDebug()) {
            // Remote debugging of page content is turned on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSetting = this.getSettings();
        // One try covers all settings and the cookie setup; if any step throws, the rest of that
        // block is skipped, but the clients below are still installed.
        try {
            webSetting.setAllowFileAccess(false);
            webSetting.setSupportZoom(false);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setUseWideViewPort(true);
            webSetting.setDomStorageEnabled(true);
            //该属性可以控制加载的页面是否支持屏幕自适应缩放功
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSetting.setPluginState(WebSettings.PluginState.ON);
            webSetting.setDatabaseEnabled(true);

            // The geolocation database is kept under the app-private "database" directory.
            String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSetting.setGeolocationDatabasePath(dir);
            webSetting.setGeolocationEnabled(true);
            webSetting.setJavaScriptEnabled(true);
            // Keeps the default user agent and appends the app's own agent after a space, so pages
            // still see the platform agent.
            webSetting.setUserAgentString(webSetting.getUserAgentString() + " " + DuerApp.getInstance().getUserAgent());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Autoplay without a user gesture is granted only if Wi-Fi is connected at
                // construction time; it is not checked again later.
                if (MobileUtils.isWifiConnected(context.getApplicationContext())) { // wifi联网情况，自动播放
                    webSetting.setMediaPlaybackRequiresUserGesture(false);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            initCookies(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The client is kept in a field so getWebViewClient_2 can return the same instance that is
        // installed here.
        webViewClient = new BridgeWebViewClient();
        this.setWebViewClient(webViewClient);
        // The chrome client forwards progress and title events to progressCallback, which is read
        // at each event, so the listener may be set after construction.
        setWebChromeClient(new BridgeWebChromeClient(new BridgeWebChromeClient.onProgressChangedCallBack() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressCallback != null) {
                    progressCallback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                if (progressCallback != null) {
                    progressCallback.onReceivedTitle(title);
                }
            }
        }));
    }

    public BridgeWebViewClient getWebViewClient_2() {
        return webViewClient;
    }

    // web 状態变化监听
    private BridgeWebChromeClient.onProgressChangedCallBack progressCallback;

    public void setWebChromeClientListener(BridgeWebChromeClient.onProgressChangedCallBack callBack) {
        // Replaces any earlier listener; passing null stops the forwarding.
        this.progressCallback = callBack;
    }

    private BridgeWebViewClient webViewClient;

    /**
     * Before Lollipop, CookieSyncManager must be created before use and synced afterwards; on
     * newer versions flush writes the cookies instead. A logged-in user with a non-empty pass code
     * gets an HttpOnly BDUSS cookie on each of the three domains. Otherwise each domain's BDUSS
     * cookie is overwritten with one whose expiry is in the past, which clears any older login.
     */
    private void initCookies(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context.getApplicationContext());
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String bduss = DuerApp.getInstance().getPassCode();
        if (DuerApp.getInstance().isLoggedIn() && !TextUtils.isEmpty(bduss)) {
            String cookieValue = "BDUSS=" + bduss;
            cookieManager.setCookie(".portal.example", cookieValue + "; HttpOnly; domain=.portal.example; path=/");
            cookieManager.setCookie(".wallet.example", cookieValue + "; HttpOnly; domain=.wallet.example; path=/");
            cookieManager.setCookie(".deals.example", cookieValue + "; HttpOnly; domain=.deals.example; path=/");
        } else {
            // 未登录时使已有的登录 cookie 过期
            String cookieValue = "BDUSS=1; Expires=Fri, 02-Jan-1970 00:00:00 GMT";
            cookieManager.setCookie(".portal.example", cookieValue + "; domain=.portal.example; path=/");
            cookieManager.setCookie(".wallet.example", cookieValue + "; domain=.wallet.example; path=/");
            cookieManager.setCookie(".deals.example", cookieValue + "; domain=.deals.example; path=/");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        super.setDownloadListener(listener);
    }

    /**
     * 是否已初始化
     */
    private boolean initialized = false;
    private WebViewClientListen webViewClientListen = null;

    public interface WebViewClientListen {
        /**
         * Its result decides the handling of non-bridge URLs, unless a later check in
         * shouldOverrideUrlLoading forces STATUS_TRUE.
         */
        LoadingWebStatus shouldOverrideUrlLoadingLis(WebView webView, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageFinishedLis(WebView webView, String url);

        void onPageStartedLis(WebView webView, String url, Bitmap bitmap);
    }

    /**
     * STATUS_FALSE lets the WebView load the URL, STATUS_TRUE marks it as handled here, and
     * STATUS_UNKNOW leaves the choice to the default WebViewClient.
     */
    public enum LoadingWebStatus {STATUS_FALSE, STATUS_TRUE, STATUS_UNKNOW}

    public class BridgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LoadingWebStatus webStatus = LoadingWebStatus.STATUS_UNKNOW;
            String decodedUrl = url;
            if (url.contains("%22handlerName%22%")) {
                try {
                    decodedUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (decodedUrl.startsWith("yy://return/")) { // 如果是返回数据
                handleReturnData(decodedUrl);
                webStatus = LoadingWebStatus.STATUS_TRUE;
            } else if (decodedUrl.startsWith("yy://")) {
                fetchQueue();
                webStatus = LoadingWebStatus.STATUS_TRUE;
            } else {
                if (webViewClientListen != null) {
                    webStatus = webViewClientListen.shouldOverrideUrlLoadingLis(view, url);
                }
            }

            // This runs after the bridge and listener checks, so a URL it recognises is always
            // consumed, whatever the listener returned.
            WebHandlerData handlerData = BridgeWebViewController.parseUrl(url);

            if (handlerData != null) {
                handleWebHandlerData(handlerData);
                webStatus = LoadingWebStatus.STATUS_TRUE;
            } else if (!TextUtils.isEmpty(url)) {
                final Uri parseUrl = Uri.parse(url);
                if (parseUrl != null) {
                    // URLs in this custom scheme are always consumed so the WebView never tries to
                    // load them.
                    if ("xiaoduapp".equals(parseUrl.getScheme())) {
                        webStatus = LoadingWebStatus.STATUS_TRUE;
                    }
                }
            }

            if (LoadingWebStatus.STATUS_FALSE == webStatus) {
                return false;
            } else if (LoadingWebStatus.STATUS_TRUE == webStatus) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The request is always passed to the default handling; no response is substituted.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (webViewClientListen != null) {
                webViewClientListen.onPageStartedLis(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // The bridge script is injected on every finished page, including each new navigation.
            super.onPageFinished(view, url);
            if (bridgeJsFileName != null) {
                BridgeUtil.webViewLoadLocalJs(view, bridgeJsFileName);
            }

            // The script injection is issued before the queued messages, so it is requested first.
            // Setting the list to null means this flush happens only once and later messages go
            // out directly.
            if (startupMessages != null) {
                for (Message m : startupMessages) {
                    dispatchToJs(m);
                }
                startupMessages = null;
            }
            if (webViewClientListen != null) {
                webViewClientListen.onPageFinishedLis(view, url);
            }

            // lastUrl and needsInject record when the finished URL differs from the previous one.
            if (url != null && !url.equals(lastUrl)) {
                needsInject = true;
                lastUrl = url;
            }
            pageFinished = true;
            if (pendingReady) {
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (webViewClientListen != null) {
                webViewClientListen.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The API 23 callback is reduced to the legacy arguments and goes through the legacy
            // overload, so the listener gets one form of error report.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                            request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError error) {
            // super is not called; the error handler is left to the dialog, where the positive
            // button proceeds, the negative button cancels, and Back cancels and dismisses.
            try {
                DuAlertDialog dialog = new DuAlertDialog();
                DuAlertDialog.Builder builder = dialog.createBuilder(webView.getContext());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(R.string.alertdialog_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.proceed();
                    }
                });

                builder.setNegativeButton(R.string.alertdialog_negative_btn_cancel,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  sslErrorHandler.cancel();
                                              }
                                          });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_UP makes one Back press cancel once, not on both
                        // key down and key up.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                sslErrorHandler.cancel();
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });

                builder.create().show();
            } catch (Exception e) {
                ;
            }
        }
    }

    private void dispatchToJs(Message message) {
        // Wraps the message JSON in a call to the page's bridge function, sent as a javascript:
        // URL.
        String msgJSON = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);",
                message.toJson());
        // The URL is loaded only on the main thread; a call from any other thread sends nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BridgeUtil.loadJavascriptUrl(this, msgJSON);
        }
    }

    private void handleReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        if (responseCallbacks == null || responseCallbacks.size() == 0) {
            ConsoleLogger.logDebug(BridgeWebView.class, "handlerReturnData null");
            return;
        }
        CallBackFunction f = responseCallbacks.get(functionName);
        String data = BridgeUtil.getDataFromReturnUrl(url);
        if (f != null) {
            Object obj = null;
            try {
                if (!TextUtils.isEmpty(data)) {
                    obj = new JSONTokener(data).nextValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            f.onCallBack(obj);
            if (responseCallbacks != null && responseCallbacks.size() > 0) {
                ConsoleLogger.logDebug(BridgeWebView.class, "handlerReturnData size > 0");
                responseCallbacks.remove(functionName);
            }
        }
    }

    public void setWebViewClientListen(WebViewClientListen webViewClientListen) {
        this.webViewClientListen = webViewClientListen;
    }

    /**
     * Builds a message and registers its reply callback under a fresh id. The id is "JAVA_CB_",
     * then the counter, an underscore and the thread's CPU time in milliseconds. For example, the
     * third call with a callback at thread time 1520 gets JAVA_CB_3_1520. Data and handler name
     * are set only when present.
     */
    private void queueMessage(String handlerName, Object data, CallBackFunction callBack) {
        Message m = new Message();
        if (data != null) {
            m.setData(data);
        }
        if (callBack != null) {
            ++uniqueId;
            String callbackStr = String
                    .format("JAVA_CB_%s", uniqueId + "_" + SystemClock.currentThreadTimeMillis());
            if (responseCallbacks != null) {
                responseCallbacks.put(callbackStr, callBack);
            }
            m.setCallbackId(callbackStr);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        sendOrQueue(m);
    }

    // send the message to the bridge
    private void sendOrQueue(Message message) {
        // Until the first page finishes, messages wait in startupMessages; after that they are
        // dispatched at once.
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchToJs(message);
        }
    }

    public void fetchQueue() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrlWithCallback("javascript:WebViewJavascriptBridge._fetchQueue();", new CallBackFunction() {
                @Override
                public void onCallBack(Object responseData) {

                    // deserializeMessage
                    List<Message> list = null;
                    try {
                        list = Message.toMessageList(responseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Message m = list.get(i);
                        String responseId = m.getResponseId();
                        // 是否是response
                        if (!TextUtils.isEmpty(responseId)) {
                            CallBackFunction function = null;
                            if (responseCallbacks != null) {
                                function = responseCallbacks.get(responseId);
                            }
                            Object responseObj = m.getResponseData();
                            if (function != null) {
                                function.onCallBack(responseObj);
                            }
                            // 是否移除map中自己底id
                            if (responseCallbacks != null && responseCallbacks.size() > 0) {
                                responseCallbacks.remove(responseId);
                            }
                        } else {
                            CallBackFunction responseFunction = null;

                            // 判断是否是请求
                            final String callbackId = m.getCallbackId();
                            // A request that carries a callback id gets a responder that sends
                            // back a message whose response id is that callback id. It goes
                            // through sendOrQueue like any other native message.
                            if (!TextUtils.isEmpty(callbackId)) {
                                responseFunction = new CallBackFunction() {
                                    @Override
                                    public void onCallBack(Object data) {
                                        Message responseMsg = new Message();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        sendOrQueue(responseMsg);
                                    }
                                };
                            } else {
                                //防止未判断handlerId节点下 callback为null
                                responseFunction = new CallBackFunction() {
                                    @Override
                                    public void onCallBack(Object data) {
                                        // do nothing
                                    }
                                };
                            }
                            BridgeHandler handler;
                            // A named request with no registered handler finds null and is dropped
                            // without a reply.
                            if (!TextUtils.isEmpty(m.getHandlerName())) {
                                handler = messageHandlers.get(m.getHandlerName());
                            } else {
                                handler = defaultHandler;
                            }

                            if (handler != null) {
                                handler.handler(m.getHandlerName(), m.getData(), responseFunction);
                            }
                        }
                    }
                }
            });
        }
    }

    public void loadUrlWithCallback(String url, CallBackFunction returnCallback) {
        // The callback is stored under the name BridgeUtil.parseFunctionName derives from the URL;
        // a callback already stored under that name is replaced.
        this.loadUrl(url);
        if (responseCallbacks != null) {
            responseCallbacks.put(BridgeUtil.parseFunctionName(url), returnCallback);
        }
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored; a second handler with the same name replaces the first.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, Object data, CallBackFunction callBack) {
        // A null callback sends the message without tracking any reply.
        queueMessage(handlerName, data, callBack);
    }

    public String getmLoadUrl() {
        return loadUrl;
    }

    private String loadUrl = "";
    private String lastUrl = "";
    private boolean needsInject = true;

    private boolean pageFinished = false;
    private boolean pendingReady = false;
    private String pendingCommand = "";
    private String pendingData = "";
    private String pendingMessage = null;

    private void registerNativeFunctions() {
        // Each object in the asset array with a non-empty "name" becomes a handler under that
        // name. Entries that are not objects or lack a name are skipped, and an exception in one
        // entry is printed without stopping the rest.
        JSONArray functions = JsFunctionManager.getInstance().getFunctions(getContext());
        if (functions != null) {
            if (functions.length() > 0) {
                final int length = functions.length();
                for (int i = 0; i < length; i++) {
                    try {
                        final JSONObject jsonObject = functions.optJSONObject(i);
                        if (jsonObject != null) {
                            final String name = jsonObject.optString("name");
                            if (!TextUtils.isEmpty(name)) {
                                registerHandler(name, new BridgeHandler() {
                                    @Override
                                    public void handler(String data, Object object, CallBackFunction function) {
                                        try {
                                            ConsoleLogger.logDebug(BridgeWebView.class, "Js调用NA------" + name + "函数");
                                            WebHandlerData webHandlerData = new WebHandlerData();
                                            webHandlerData.setAction(name);
                                            webHandlerData.setParams(object);
                                            webHandlerData.setCallback(function);
                                            webHandlerData.setJsonParams(jsonObject);
                                            webHandlerData.setType(jsonObject.optInt("permission"));
                                            webHandlerData.setUrl(getUrl());
                                            onWebHandlerData(webHandlerData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 处理bridge
     *
     * @param data
     */
    private void handleWebHandlerData(WebHandlerData data) {
        if (data != null) {
            String name = data.getAction();
            int permission = 3;
            JSONArray functions = JsFunctionManager.getInstance().getFunctions(getContext());
            if (functions != null) {
                if (functions.length() > 0) {
                    int length = functions.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            // getJSONObject throws for an entry that is not an object; the catch
                            // skips that entry and keeps scanning.
                            final JSONObject jsonObject = functions.getJSONObject(i);
                            if (jsonObject != null) {
                                String tempName = jsonObject.optString("name");
                                if (!TextUtils.isEmpty(tempName)) {
                                    if (tempName.equals(name)) {
                                        permission = jsonObject.optInt("permission");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            data.setType(permission);
            data.setUrl(getUrl());
            onWebHandlerData(data);
        }
    }


    /**
     * Both paths into native code end here: handlers registered from the asset list and data
     * parsed from intercepted URLs.
     */
    private void onWebHandlerData(final WebHandlerData data) {


    }

    @Override
    public void destroy() {
        // super runs first, then handlers, pending callbacks and the listener are dropped, so
        // replies that arrive later find no callback.
        super.destroy();
        if (messageHandlers != null) {
            messageHandlers.clear();
        }
        messageHandlers = null;
        if (responseCallbacks != null) {
            responseCallbacks.clear();
        }
        webViewClientListen = null;
    }

    static class AnswerOneClickListener implements DialogInterface.OnClickListener {
        CallBackFunction callback;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
                // Reports 1 to the callback; if no callback is set, the click does nothing.
                callback.onCallBack(1);
            }
        }

    }

    static class AnswerTwoClickListener implements DialogInterface.OnClickListener {
        CallBackFunction callback;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callback != null) {
                // Reports 2 to the callback; if no callback is set, the click does nothing.
                callback.onCallBack(2);
            }
        }

    }
}
