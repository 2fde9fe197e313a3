/*
 * Foreground service that repeatedly resolves a host through BDHttpDns while Wi-Fi is connected.
 * It caches the first IPv4 address, together with the current SSID, as JSON in preferences, and
 * notifies a static listener when that address changes. The static getDnsIp chooses an address by
 * EnvUtil's environment value; only environment 0 reads the cache, and only when its SSID matches
 * the current network. Each start command restarts the loop on a single-thread executor, and
 * onDestroy interrupts it. Host, listener and WifiManager are static, so the static helpers and
 * the service instance share them.
 */
package com.baidu.speech.spil.sdk.comm.dns;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.bdhttpdns.BDHttpDns;
import com.baidu.bdhttpdns.BDHttpDnsResult;
import com.baidu.speech.spil.sdk.comm.contact.net.PhoneConfig;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DnsResolutionService extends Service {
    private static final String TAG = DnsResolutionService.class.getSimpleName();

    private static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";
    private static final String SECRET = "YOUR_SECRET";
    /**
     * Preference key for the JSON cache holding an ssid and an ip, written by saveIp.
     */
    private static final String DNS_CACHE = "dns_cache";

    /**
     * Replaced by each non-empty url from onStartCommand. The pre-resolve list, however, is built
     * in onCreate from whatever value host holds at that moment.
     */
    private static String host = "api.example";

    private static WifiManager mWifiManager;
    private static Gson gson = new Gson();
    private static Context context;
    private BDHttpDns httpDns;

    private ExecutorService dnsResolutionExecutor;
    private Runnable dnsResolutionRunnable;

    /**
     * Static, so it can be set before the service starts and keeps its value across service
     * instances.
     */
    private static DnsResolutionListener dnsResolutionListener;

    /**
     * Does nothing when the context is null or the environment value is not 0. The loop therefore
     * runs only in environment 0, the one environment where getDnsIp reads the cache. On O and
     * later the service is started in the foreground, which is why onCreate calls startForeground.
     */
    public static void startResoluteDNS(Context context_, String url) {
        if (context_ == null) {
            LogUtil.logError(TAG, "context is null.");
            return;
        }

        if (EnvUtil.getInstance().getZero() != 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context_, DnsResolutionService.class);
        intent.putExtra(DnsResolutionContants.DNS_RESOLUTION_URL, url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context_.startForegroundService(intent);
        } else {
            context_.startService(intent);
        }
    }

    /**
     * Stopping the service leads to onDestroy, which interrupts the resolution loop.
     */
    public static void stopResoluteDNS(Context context_) {
        Intent intent = new Intent(context_, DnsResolutionService.class);
        context_.stopService(intent);
    }

    /**
     * Environment 0 uses getReleaseDnsIp, 1 uses getShareDnsIp and 2 uses getDevDnsIp. Any other
     * value falls back to getShareDnsIp.
     */
    public static String getDnsIp() {
        return EnvUtil.getInstance().getZero() == 0 ? getReleaseDnsIp()
                : EnvUtil.getInstance().getZero() == 1 ? getShareDnsIp()
                : EnvUtil.getInstance().getZero() == 2 ? getDevDnsIp()
                : getShareDnsIp();
    }

    public static String getDevDnsIp() {
        return "10.62.163.37:7000";
    }

    public static String getShareDnsIp() {
        return "203.0.113.10:8000";
    }

    /**
     * Returns the cached ip with ":8000" appended only when the cached SSID equals the current
     * one. A missing cache, another network or unparseable JSON all lead to the fixed default.
     */
    public static String getReleaseDnsIp() {
        String cacheJson = PreferenceUtil.getStr(SystemServiceManager.getAppContext(), DNS_CACHE);
        if (cacheJson != null) {
            try {
                DnsResolutionCache cache = gson.fromJson(cacheJson, DnsResolutionCache.class);
                if (cache.getSsid().equals(getConnectWifiSSID())) {
                    String lastIp = cache.getIp();
                    LogUtil.logError(TAG, "cache ip is " + lastIp);
                    return lastIp + ":8000";
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return "203.0.113.20:8000";
    }

    public static void setDnsResolutionListener(DnsResolutionListener listener) {
        dnsResolutionListener = listener;
    }

    /**
     * Performs a blocking system DNS lookup. It returns an empty string when the host is unknown,
     * which is why the caller checks isEmpty before saving.
     */
    private static String getInetAddress(String remoteName) {
        InetAddress inetAddaress = null;
        try {
            inetAddaress = InetAddress.getByName(remoteName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        String ip = "";
        if (inetAddaress != null) {
            ip = inetAddaress.getHostAddress();
        }
        return ip;
    }

    /**
     * Returns null when there is no connection info. saveIp stores a null SSID as an empty string.
     */
    private static String getConnectWifiSSID() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) SystemServiceManager.getAppContext()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        return wifiInfo.getSSID();
    }

    /**
     * After the key is removed, getReleaseDnsIp returns the default until the loop writes a new
     * cache.
     */
    public static void clearIp() {
        if (PreferenceUtil.contiansKey(SystemServiceManager.getAppContext(), DNS_CACHE)) {
            PreferenceUtil.removeKey(SystemServiceManager.getAppContext(), DNS_CACHE);
        }
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The runnable, and with it BDHttpDns, is set up before super.onCreate. That makes both
        // ready before the first onStartCommand uses them.
        context = getApplicationContext();
        initDnsResolutionRunnable();
        super.onCreate();

        // Before O an empty Notification is passed. From O onward a low-importance channel named
        // by TAG is created and a notification is built on it.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, TAG).setSmallIcon(getApplicationInfo().icon).build();
        }
        startForeground(1, notification);

        LogUtil.logError(TAG, "DNSonCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops any earlier loop first so that only one loop runs at a time. If the new intent
        // carries no url, the old loop stays stopped and none replaces it.
        shutdownExecutor();

        if (intent != null) {
            String url = intent.getStringExtra(DnsResolutionContants.DNS_RESOLUTION_URL);

            if (url != null && !url.isEmpty()) {
                host = url;

                // A new executor is needed each time, because shutdownNow leaves the earlier one
                // unable to accept work.
                dnsResolutionExecutor = Executors.newSingleThreadExecutor();
                dnsResolutionExecutor.execute(dnsResolutionRunnable);

                // Runs PhoneConfig.initPhoneDNS on its own thread, in parallel with the resolution
                // loop.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PhoneConfig.initPhoneDNS();
                    }
                }).start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        shutdownExecutor();
        super.onDestroy();
    }

    private void initDnsResolutionRunnable() {
        initHttpDns();

        // The Runnable's own monitor is held so that wait can be called. wait serves as an
        // interruptible timed sleep of 5 s while off Wi-Fi and 60 s after each resolution.
        dnsResolutionRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends only through an interrupt. Other exceptions in an iteration are
                // logged and the loop continues.
                while (!Thread.currentThread().isInterrupted()) {
                    synchronized (this) {
                        LogUtil.logError(TAG, "start new http");

                        try {
                            // 未连接 wifi 时等待 5 秒重试；已连接时解析一次，无缓存则用本地解析结果写入缓存，之后等待 60 秒
                            if (!isConnectWifi()) {
                                try {
                                    wait(1000 * 5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Sets the interrupt flag again, since catching
                                    // InterruptedException clears it. Without this the while
                                    // condition would never see the shutdownNow interrupt.
                                    Thread.currentThread().interrupt();
                                }
                            } else {
                                // The HTTP DNS lookup is asynchronous. The cache check below can
                                // run before its callback has written anything.
                                getHttpDnsRslt(host);

                                String localDnsIp = PreferenceUtil.getStr(SystemServiceManager.getAppContext(), DNS_CACHE);
                                // Runs only when no cache exists at all. The system DNS result is
                                // then stored with the current SSID, so getReleaseDnsIp has a
                                // value even if HTTP DNS never succeeds. An existing cache is left
                                // for isNeedReplaceIp to update.
                                if (localDnsIp == null) {
                                    String ip = getInetAddress(host);
                                    String ssid = getConnectWifiSSID();
                                    if (!ip.isEmpty()) {
                                        saveIp(ssid, ip);
                                    }
                                }

                                try {
                                    wait(1000 * 60);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Sets the account credentials, which is the only step here whose failure is caught and merely
     * logged. HTTPS requests, pre-resolution and use of expired IPs are enabled, with a tolerant
     * cache policy. Only the current host is pre-resolved.
     */
    private void initHttpDns() {
        httpDns = BDHttpDns.getService(getApplicationContext());

        try {
            httpDns.setAccountID(ACCOUNT_ID);
            httpDns.setSecret(SECRET);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        httpDns.setLogEnable(true);
        httpDns.setHttpsRequestEnable(true);
        httpDns.setPreResolveAndExpiredIpPolicy(true, true);
        httpDns.setCachePolicy(BDHttpDns.CachePolicy.POLICY_TOLERANT);

        ArrayList<String> preList = new ArrayList<>(Arrays.asList(host));
        httpDns.setPreResolveHosts(preList);
    }

    private void shutdownExecutor() {

        if (dnsResolutionExecutor != null) {
            // shutdownNow interrupts the worker thread. The field is not cleared, so calling this
            // again on the same executor has no further effect.
            dnsResolutionExecutor.shutdownNow();
        }
    }

    /**
     * Acts only on successful results whose type is not RESOLVE_FROM_DNS, and uses only the first
     * IPv4 address. isNeedReplaceIp saves the new cache before returning true. As a result, the
     * old value is read before that call, the new value after it, and the listener receives the
     * new ip with the port appended.
     */
    private void getHttpDnsRslt(String host) {

        httpDns.asyncResolve(host, new BDHttpDns.CompletionHandler() {
            @Override
            public void completionHandler(BDHttpDnsResult result) {
                LogUtil.logError(TAG, "resolve status: " + result.getResolveStatus());

                /* 解析成功 */
                if (result.getResolveStatus() == BDHttpDnsResult.ResolveStatus.STATUS_OK) {
                    ArrayList<String> ipv4s = result.getIpv4List();
                    LogUtil.logError(TAG, "dns type: " + result.getResolveType());

                    if (result.getResolveType() != BDHttpDnsResult.ResolveType.RESOLVE_FROM_DNS) {
                        if (ipv4s != null && !ipv4s.isEmpty()) {
                            String ssid = getConnectWifiSSID();
                            LogUtil.logError(TAG, "ssid is " + ssid + ", ip is " + ipv4s);

                            String oldDnsResolutionIp = getReleaseDnsIp();
                            if (isNeedReplaceIp(ipv4s.get(0))) {
                                String newDnsResolutionIp = getReleaseDnsIp();

                                LogUtil.logError(TAG, "oldIp " + oldDnsResolutionIp + " newIp " + newDnsResolutionIp);

                                if (dnsResolutionListener != null) {
                                    dnsResolutionListener.onIpChanged(ipv4s.get(0) + ":8000");
                                }
                            }
                        } else {
                            LogUtil.logError(TAG, "http dns fail.");
                        }
                    }
                } else {
                    LogUtil.logError(TAG, "resolve status fail.");
                }
            }
        });
    }

    /**
     * An empty ip gives false. A missing or unparseable cache gives true without saving. On the
     * same SSID, an equal ip gives false and a different ip is saved and gives true. On a
     * different SSID the ip is always saved, and the result is true only if it differs. For
     * example, with a cache of SSID A and ip X, seeing X on SSID B saves it under B and returns
     * false.
     */
    private boolean isNeedReplaceIp(String newIp) {
        if (newIp == null || newIp.isEmpty()) return false;

        String cacheJson = PreferenceUtil.getStr(SystemServiceManager.getAppContext(), DNS_CACHE);
        if (cacheJson != null) {
            try {
                DnsResolutionCache cache = gson.fromJson(cacheJson, DnsResolutionCache.class);

                String lastSsid = cache.getSsid();
                String newSsid = getConnectWifiSSID();
                String lastIp = cache.getIp();

                if (lastSsid.equals(newSsid)) {
                    if (newIp.equals(lastIp)) {
                        return false;
                    } else {
                        saveIp(newSsid, newIp);
                        return true;
                    }
                } else {
                    saveIp(newSsid, newIp);
                    return !newIp.equals(lastIp);
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private boolean isConnectWifi() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) SystemServiceManager.getAppContext()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // A network id of -1 means the device is not associated with any Wi-Fi network.
        if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overwrites the whole cache entry with the given SSID and ip. The SSID is stored as an empty
     * string when null, so reading it back yields a non-null value.
     */
    private void saveIp(String ssid, String ip) {
        DnsResolutionCache cache = new DnsResolutionCache();
        cache.setSsid(ssid == null ? "" : ssid);
        cache.setIp(ip);

        LogUtil.logError(TAG, "Cache is " + gson.toJson(cache));
        PreferenceUtil.putValue(this, DNS_CACHE, gson.toJson(cache));
    }

}
