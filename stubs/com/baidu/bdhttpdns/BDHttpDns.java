// Stand-in for the Baidu Cloud HTTPDNS SDK (com.baidu.bdhttpdns, a vendor jar no registry serves).
// Where the SDK asks the HTTP-DNS service, this resolves with the JVM's resolver on a background
// thread and reports the answer as coming from that service; pre-resolved hosts are answered from
// a cache when the tolerant cache policy is set.
package com.baidu.bdhttpdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BDHttpDns {

    public enum CachePolicy {
        POLICY_TOLERANT
    }

    public interface CompletionHandler {
        void completionHandler(BDHttpDnsResult result);
    }

    private static BDHttpDns instance;
    private final Map<String, ArrayList<String>> cache = new HashMap<>();
    private CachePolicy cachePolicy;
    private String accountId;
    private String secret;
    private boolean logEnabled;
    private boolean httpsEnabled;
    private boolean preResolveAfterNetworkChanged;
    private boolean expiredIpEnabled;

    private BDHttpDns() {
    }

    /** The shared instance. */
    public static synchronized BDHttpDns getService(Context context) {
        if (instance == null) {
            instance = new BDHttpDns();
        }
        return instance;
    }

    /** Account id of the HTTP-DNS service. */
    public void setAccountID(String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("account id is empty");
        }
        this.accountId = accountId;
    }

    /** Secret of the HTTP-DNS service. */
    public void setSecret(String secret) {
        if (secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("secret is empty");
        }
        this.secret = secret;
    }

    /** Log switch. */
    public void setLogEnable(boolean enabled) {
        logEnabled = enabled;
    }

    /** HTTPS switch for the queries. */
    public void setHttpsRequestEnable(boolean enabled) {
        httpsEnabled = enabled;
    }

    /** Pre-resolve again after a network change; answer with expired cache entries. */
    public void setPreResolveAndExpiredIpPolicy(boolean preResolveAfterNetworkChanged, boolean expiredIpEnabled) {
        this.preResolveAfterNetworkChanged = preResolveAfterNetworkChanged;
        this.expiredIpEnabled = expiredIpEnabled;
    }

    public void setCachePolicy(CachePolicy policy) {
        cachePolicy = policy;
    }

    /** Resolves the hosts in the background and keeps the answers in the cache. */
    public void setPreResolveHosts(final ArrayList<String> hosts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String host : hosts) {
                    ArrayList<String> ips = resolve(host);
                    if (!ips.isEmpty()) {
                        synchronized (cache) {
                            cache.put(host, ips);
                        }
                    }
                }
            }
        }, "BDHttpDns-preResolve").start();
    }

    /** Resolves host asynchronously; the handler runs on a background thread. */
    public void asyncResolve(final String host, final CompletionHandler handler) {
        if (cachePolicy == CachePolicy.POLICY_TOLERANT) {
            ArrayList<String> cached;
            synchronized (cache) {
                cached = cache.get(host);
            }
            if (cached != null) {
                handler.completionHandler(new BDHttpDnsResult(BDHttpDnsResult.ResolveType.RESOLVE_FROM_HTTPDNS_CACHE,
                        BDHttpDnsResult.ResolveStatus.STATUS_OK, new ArrayList<>(cached)));
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> ips = resolve(host);
                if (ips.isEmpty()) {
                    handler.completionHandler(new BDHttpDnsResult(BDHttpDnsResult.ResolveType.RESOLVE_FROM_HTTPDNS,
                            BDHttpDnsResult.ResolveStatus.STATUS_ERROR, ips));
                } else {
                    synchronized (cache) {
                        cache.put(host, ips);
                    }
                    handler.completionHandler(new BDHttpDnsResult(BDHttpDnsResult.ResolveType.RESOLVE_FROM_HTTPDNS,
                            BDHttpDnsResult.ResolveStatus.STATUS_OK, ips));
                }
            }
        }, "BDHttpDns-resolve").start();
    }

    private static ArrayList<String> resolve(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            // unknown host: no addresses
        }
        return ips;
    }
}
