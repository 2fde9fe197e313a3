/*
 * A web fragment for the skill store that loads the store page when the web view is created. Each
 * time the fragment resumes, it asks the page through the JavaScript bridge to refresh itself.
 */
package com.baidu.duer.smartmate.extension.ui;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.view.webview.BridgeWebView;
import com.baidu.duer.view.webview.CallBackFunction;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

public final class SkillShopFragment extends WebViewFragment {

    public static SkillShopFragment newInstance() {
        return new SkillShopFragment();
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        loadUrl(EnvUtil.resolveUrl("https://dueros.baidu.com/skills/skill-store/main/main"));
    }

    /**
     * Left empty, so page titles reported by the web view are not acted on here.
     */
    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's refreshUI handler with an empty payload, and the callback only logs the
        // reply. This runs on every resume, including the first one.
        super.getWebView().callHandler("refreshUI", "", new CallBackFunction() {
            @Override
            public void onCallBack(Object value) {
                ConsoleLogger.logWarn(SkillShopFragment.class, "refresh success");
            }
        });
    }


}
