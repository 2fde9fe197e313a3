/*
 * A web fragment that shows the resource account settings page by loading its address once the
 * base fragment reports that the web view exists.
 */
package com.baidu.duer.smartmate.extension.ui;

import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.baidu.duer.view.webview.BridgeWebView;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

/**
 * @Description： 资源账号设置页面
 * <p/>
 */
public final class ResourceAccountFragment extends WebViewFragment {

    public static ResourceAccountFragment newInstance() {
        return new ResourceAccountFragment();
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        // The address first passes through EnvUtil.resolveUrl, so the page loaded is whatever that
        // helper maps it to.
        loadUrl(EnvUtil.resolveUrl("https://xiaodu.baidu.com/saiya/unicast/setting.html#/account"));
    }

}
