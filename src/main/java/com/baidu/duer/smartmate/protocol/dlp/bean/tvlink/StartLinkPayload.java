package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * StartLink of the TV link (dlp.extensions.tv_link StartLink).
 */
public class StartLinkPayload extends Payload {
    private long force;

    public void setForce(long force) {
        this.force = force;
    }
}
