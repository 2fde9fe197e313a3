// Stand-in for the Baidu Cloud HTTPDNS SDK (com.baidu.bdhttpdns, a vendor jar no registry serves):
// the answer of one resolution.
package com.baidu.bdhttpdns;

import java.util.ArrayList;

public class BDHttpDnsResult {

    public enum ResolveStatus {
        STATUS_OK,
        STATUS_ERROR
    }

    public enum ResolveType {
        RESOLVE_FROM_HTTPDNS,
        RESOLVE_FROM_HTTPDNS_CACHE,
        RESOLVE_FROM_DNS
    }

    private final ResolveType type;
    private final ResolveStatus status;
    private final ArrayList<String> ipv4List;

    BDHttpDnsResult(ResolveType type, ResolveStatus status, ArrayList<String> ipv4List) {
        this.type = type;
        this.status = status;
        this.ipv4List = ipv4List;
    }

    /** Where the answer came from. */
    public ResolveType getResolveType() {
        return type;
    }

    public ResolveStatus getResolveStatus() {
        return status;
    }

    /** The IPv4 addresses. */
    public ArrayList<String> getIpv4List() {
        return ipv4List;
    }
}
