/*
 * A web fragment for the smart home page that loads it once the web view exists. On every resume
 * it asks the page through the JavaScript bridge to redraw itself.
 */
package com.baidu.duer.smartmate.extension.ui;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.view.webview.BridgeWebView;
import com.baidu.duer.view.webview.CallBackFunction;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

/**
 * @Description： 智能家居
 * <p/>
 */
public final class SmartHomeFragment extends WebViewFragment {

    public static SmartHomeFragment newInstance() {
        return new SmartHomeFragment();
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        loadUrl(EnvUtil.resolveUrl("https://xiaodu.baidu.com/saiya/smarthome/index.html#/"));
    }

    /**
     * Left empty, so titles reported by the page are not used to change anything here.
     */
    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends refreshUI with an empty payload so the page can reload its data after the user
        // returns. The callback only logs the reply.
        super.getWebView().callHandler("refreshUI", "", new CallBackFunction() {
            @Override
            public void onCallBack(Object value) {
                ConsoleLogger.logWarn(SmartHomeFragment.class, "refresh success");
            }
        });
    }
}
