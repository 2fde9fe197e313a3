package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * TV link state of the device (dlp.extensions.tv_link Status).
 */
public class TvLinkStatusPayload extends Payload {
}
