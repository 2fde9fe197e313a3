package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Why an access point discovery failed.
 */
@NotProguard
public enum DuerlinkApDiscoveryError {
}
