// Stand-in for the Baidu common utils bundled with Baidu SDKs (not served): network state and
// the system HTTP proxy.
package com.baidu.android.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectManager {
    private final String proxy;
    private final String proxyPort;

    public ConnectManager(Context context) {
        proxy = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
    }

    public String getProxy() {
        return proxy;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
