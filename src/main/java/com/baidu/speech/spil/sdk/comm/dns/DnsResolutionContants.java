/*
 * Holds the Intent extra key that carries the host name DnsResolutionService should resolve.
 */
package com.baidu.speech.spil.sdk.comm.dns;

public class DnsResolutionContants {

    /**
     * 服务运行参数：要解析的域名
     */
    public static final String DNS_RESOLUTION_URL = "dns_resolution_url";
}
