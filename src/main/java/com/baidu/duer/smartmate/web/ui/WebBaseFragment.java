/*
 * Base fragment that wraps a BridgeWebView and answers JavaScript bridge calls from pages.
 * onContentViewCreated binds the web view, hooks the statistics interface and page-event listener,
 * lets the subclass start loading through onWebViewCreated, adjusts touch handling and registers
 * five handler names, all routed to handler. handler drops calls unless the current page is the
 * bundled error page or on the accepted host; jsHandler then dispatches by name to clear history,
 * open a URL in a new CommonWebActivity, return device and app parameters, or reload. loadUrl
 * remembers the bare URL for reloads and stamps each request.
 */
package com.baidu.duer.smartmate.web.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.baidu.duer.libcore.skin.AbsSkinFragment;
import com.baidu.duer.libcore.util.ClickUtil;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.sdk.R;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.statistic.StatisticHelper;
import com.baidu.duer.smartmate.web.utils.WebUtils;
import com.baidu.duer.view.webview.BridgeHandler;
import com.baidu.duer.view.webview.BridgeWebChromeClient;
import com.baidu.duer.view.webview.BridgeWebView;
import com.baidu.duer.view.webview.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class WebBaseFragment extends AbsSkinFragment implements BridgeHandler,
                                                                          BridgeWebChromeClient.onProgressChangedCallBack,
                                                                          BridgeWebView.WebViewClientListen {

    /**
     * Last URL given to loadUrl, without its stamp; reloadPage reuses it, and it stays null until
     * loadUrl runs.
     */
    private String url;
    /**
     * Set in onContentViewCreated and cleared in onDestroy; setWebChromeClient, onKeyDown,
     * registerHandler and loadUrl dereference it without a check, so they need it set.
     */
    protected BridgeWebView webView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.du_layout_web, container, false);
        onContentViewCreated(view);
        return view;
    }

    public void onContentViewCreated(View view) {
        webView = (BridgeWebView) view.findViewById(R.id.webview_container);
        StatisticHelper.bindJsInterface(getActivity(), webView, webView.getWebViewClient_2());
        webView.setWebViewClientListen(this);
        // The subclass hook runs after the listener is set, so a loadUrl call from it already
        // reports page events to this fragment.
        onWebViewCreated(webView);
        // The view is still unattached at this point, so the parent walk covers only ancestors
        // inside the inflated layout.
        setupScrollParent();
        // Every name routes to handler below; jsHandler recognises exactly these five.
        registerHandler("openWebView");
        registerHandler("getUserInfo");
        registerHandler("clearWebHistory");
        registerHandler("openurl");
        registerHandler("reload");

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Detaches the view from its parent first, then clears children and the in-memory
            // cache (false keeps disk cache files) and destroys it; nulling the field lets the
            // null checks in jsHandler and WebViewFragment see it is gone.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void setWebChromeClient(BridgeWebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    protected abstract void onWebViewCreated(BridgeWebView webView);

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(String title) {

    }


    public void onBackPressed() {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back only when the page has history to return to; false leaves the key to the
        // caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 沿父级向上禁止拦截触摸事件，直到遇到ScrollView
     */
    private void setupScrollParent() {
        boolean wasSet = false;
        ViewParent current = webView.getParent();
        while (current != null) {
            // Every ancestor below the first ScrollView is told not to intercept touches; the loop
            // moves up before testing, so the ScrollView itself is not. For WebView, FrameLayout,
            // ScrollView, only the FrameLayout is set.
            current.requestDisallowInterceptTouchEvent(true);
            current = current.getParent();
            if (current instanceof ScrollView) {
                wasSet = true;
                break;
            }
        }
        if (wasSet) {
            // Only when a ScrollView ancestor was found are the web view's descendants kept from
            // taking focus.
            webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }


    protected void registerHandler(String tag) {
        webView.registerHandler(tag, this);
    }

    @Override
    public void handler(String handlerName, Object data, CallBackFunction callBack) {
        if (data == null) {
            // A null payload becomes an empty JSON object so the toString call below has a value.
            data = "{}";
        }
        // Calls arriving while any other page is shown are dropped without invoking the callback.
        if (isTrustedUrl(webView.getUrl())) {
            String json = WebUtils.extractContent(data.toString());
            ConsoleLogger.logDebug(WebBaseFragment.class, "handlerName: " + handlerName);
            jsHandler(handlerName, json, callBack);
        }
    }

    /**
     * 处理H5 JS调用
     *
     * @param handlerName handlerName
     * @param json        json
     * @param callBack    callBack
     */
    protected void jsHandler(String handlerName, String json, CallBackFunction callBack) {
        // An empty extracted payload skips every handler, including the getUserInfo reply.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            if ("clearWebHistory".equals(handlerName)) {
                if (webView != null) {
                    webView.clearHistory();
                }
            } else if ("openWebView".equals(handlerName)) {
                openWebViewFromHandler(json);
            } else if ("openurl".equals(handlerName)) {
                // openurl takes the same path as openWebView.
                openWebViewFromHandler(json);
            } else if ("getUserInfo".equals(handlerName)) {
                ConsoleLogger.logWarn(WebBaseFragment.class, "" + json);
                sendParamMap(callBack);
            } else if ("reload".equals(handlerName)) {
                reloadPage();
            }
        } catch (Exception e) {
            // Any exception from a handler is logged rather than thrown back into the bridge.
            ConsoleLogger.logException(getClass(), e);
        }
    }

    /**
     * H5 处理 JS消息
     *
     * @param json webview发来的信息
     */
    protected void openWebViewFromHandler(String json) {
        // Requests arriving while ClickUtil.isFastClick returns true are ignored.
        if (ClickUtil.isFastClick()) {
            return;
        }
        try {
            JSONObject rootObject = new JSONObject(json);
            // A payload such as {"url":"x"} starts CommonWebActivity with x under "intent-key",
            // where CommWebFragment reads it; without a url key nothing opens, and malformed JSON
            // is logged below.
            if (rootObject.has("url")) {
                String url = rootObject.getString("url");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("intent-key", url);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), CommonWebActivity.class);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            ConsoleLogger.logExceptionWithMessage(WebBaseFragment.class, "openWebViewFromHandler::" + json, e);
        }

    }

    /**
     * 回传给H5的参数
     */
    private void sendParamMap(CallBackFunction callBack) {
        // Nothing is sent when the page supplied no callback.
        if (callBack != null) {
            try {
                Map<String, String> dataMap = getParamMap();
                // The map becomes one flat JSON object, e.g.
                // {"device_type":"app","app_os":"android",...}, sent back as a string.
                JSONObject jsonObject = new JSONObject(dataMap);
                String json = jsonObject.toString();
                ConsoleLogger.logDebug(WebBaseFragment.class, "getParamFromHandler: " + json);
                callBack.onCallBack(json);
            } catch (Exception e) {
                ConsoleLogger.logExceptionWithMessage(WebBaseFragment.class, "getParamFromHandler", e);
            }
        }
    }

    protected Map<String, String> getParamMap() {
        String clientId = "";
        String deviceId = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Fragment arguments take priority; a missing key gives null, which counts as empty
            // below.
            clientId = bundle.getString("extra-client-id");
            deviceId = bundle.getString("extra-device-id");
        }
        // If either id is empty, both are replaced together from the last device, so the pair
        // always comes from one source; with no last device they stay as read.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceId)) {
            DuerDevice lastDevice = DuerApp.getInstance().getLastDevice();
            if (lastDevice != null) {
                clientId = lastDevice.getClientId();
                deviceId = lastDevice.getDeviceId();
            }
        }
        Map<String, String> dataMap = new HashMap<String, String>();
        // APPID prefixes the client id, e.g. clientId "abc" gives "client_id_abc".
        dataMap.put("APPID", "client_id_" + clientId);
        dataMap.put("CLIENT_ID", clientId);
        dataMap.put("CUID", DuerApp.getInstance().getCuid(getActivity()));
        dataMap.put("device_id", deviceId);
        dataMap.put("device_type", "app");
        dataMap.put("app_os", "android");
        dataMap.put("app_version", MobileUtils.getAppVersion(getActivity()));

        return dataMap;
    }

    private void reloadPage() {
        loadUrl(url);
    }

    public void loadUrl(String url) {
        // The bare URL is saved before the stamp is added, so a reload adds a fresh stamp instead
        // of stacking them.
        this.url = url;
        StringBuffer buffer = new StringBuffer();
        // Appends the current time as a query parameter: "p" becomes "p?stamp=<ms>" and "p?a=1"
        // becomes "p?a=1&stamp=<ms>", so every load, reloads included, requests a new URL.
        if (!url.contains("?")) {
            buffer.append(url + "?");
        } else {
            buffer.append(url + "&");
        }
        buffer.append("stamp=" + System.currentTimeMillis());
        webView.loadUrl(buffer.toString());
    }

    protected WebSettings getSettings() {
        return webView.getSettings();
    }

    protected BridgeWebView getWebView() {
        return webView;
    }

    @Override
    public BridgeWebView.LoadingWebStatus shouldOverrideUrlLoadingLis(WebView view, String url) {
        return null;
    }

    @Override
    public void onPageStartedLis(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinishedLis(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any load error shows the bundled error page; isTrustedUrl accepts that page by exact
        // match, so bridge calls from it still reach jsHandler.
        webView.loadUrl("file:///android_asset/web/error.html");
    }

    private boolean isTrustedUrl(String url) {
        boolean result = false;
        if (url != null) {
            if (url.equals("file:///android_asset/web/error.html")) {
                return true;
            }
            Uri uri = Uri.parse(url);
            // Hosts must equal the listed domain or end with a dot plus it, so a host that merely
            // ends in the same letters without the dot fails; URLs with no host, where getHost is
            // null, fail too.
            String host = uri.getHost();
            if (host != null && (host.equals("vendor.example") || host.endsWith(".vendor.example"))) {
                result = true;
            }
        }
        return result;
    }
}
