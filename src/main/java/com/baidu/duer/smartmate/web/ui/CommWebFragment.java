/*
 * Web fragment that, once its BridgeWebView exists, loads the URL stored under "intent-key" in the
 * host activity's intent extras, skipping the load when extras or the key are absent, and forwards
 * non-empty page titles to the title bar when hosted by a CommonWebActivity.
 */
package com.baidu.duer.smartmate.web.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.duer.view.webview.BridgeWebView;

public final class CommWebFragment extends WebViewFragment {

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        // Reads the activity's intent rather than the fragment arguments, though CommonWebActivity
        // passes the same extras as both.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("intent-key");
            if (url != null) {
                loadUrl(url);
            }
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (!TextUtils.isEmpty(title) && getActivity() instanceof CommonWebActivity) {
            ((CommonWebActivity) getActivity()).setTitle(title);
        }
    }
}
