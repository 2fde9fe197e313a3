/*
 * Shows a network setup guide page in a WebView with JavaScript enabled, and loads the page again
 * on every resume.
 */
package com.baidu.spil.ai.assistant.network;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

public class NetworkHint3Fragment extends Fragment {

    WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_hint3_fragment, container, false);
        initWebView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The URL goes through EnvUtil.resolveUrl before loading; loading here means every return
        // to this screen restarts the page.
        webView.loadUrl(EnvUtil.resolveUrl("https://speaker-guide.example/h5/network-hint.html"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initWebView(View contentView) {
        webView = (WebView) contentView.findViewById(R.id.web_view);
        // Enabled once when the view is bound, before the first load in onResume.
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
