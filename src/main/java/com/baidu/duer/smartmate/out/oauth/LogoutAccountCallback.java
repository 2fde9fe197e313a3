/*
 * Signals that logout has finished, with no result or error detail.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface LogoutAccountCallback {
    void onComplete();
}
