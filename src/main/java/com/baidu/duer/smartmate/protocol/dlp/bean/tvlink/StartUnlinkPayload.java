package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * StartUnlink of the TV link (dlp.extensions.tv_link StartUnlink).
 */
public class StartUnlinkPayload extends Payload {
    private long force;

    public void setForce(long force) {
        this.force = force;
    }
}
