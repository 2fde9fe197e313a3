/*
 * Callback that DnsResolutionService fires when HTTP DNS produces a new address. The address is
 * passed with the ":8000" port appended.
 */
package com.baidu.speech.spil.sdk.comm.dns;

public interface DnsResolutionListener {

    void onIpChanged(String ip);
}
