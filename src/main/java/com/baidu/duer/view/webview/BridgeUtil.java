package com.baidu.duer.view.webview;

import android.webkit.WebView;

import java.io.InputStream;

/**
 * Helpers of the page bridge. The page answers through urls of the form
 * "yy://return/<function>/<data>"; native calls into the page are "javascript:" urls.
 */
class BridgeUtil {
    static final String RETURN_DATA = "yy://return/";
    static final String JS_PREFIX = "javascript:WebViewJavascriptBridge.";

    /**
     * "yy://return/_fetchQueue/[...]" gives "_fetchQueue".
     */
    static String getFunctionFromReturnUrl(String url) {
        String rest = url.substring(RETURN_DATA.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /**
     * "yy://return/_fetchQueue/[...]" gives "[...]"; no data gives null.
     */
    static String getDataFromReturnUrl(String url) {
        String rest = url.substring(RETURN_DATA.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? null : rest.substring(slash + 1);
    }

    /**
     * "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue".
     */
    static String parseFunctionName(String jsUrl) {
        String name = jsUrl.startsWith(JS_PREFIX) ? jsUrl.substring(JS_PREFIX.length()) : jsUrl;
        int paren = name.indexOf('(');
        return paren < 0 ? name : name.substring(0, paren);
    }

    static void loadJavascriptUrl(BridgeWebView view, String url) {
        view.loadUrl(url);
    }

    /**
     * Runs a script from the app's assets in the page.
     */
    static void webViewLoadLocalJs(WebView view, String path) {
        InputStream in = null;
        try {
            in = view.getContext().getAssets().open(path);
            byte[] buffer = new byte[in.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            view.loadUrl("javascript:" + new String(buffer, 0, read, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }
}
