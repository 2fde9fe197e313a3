package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Asks for the TV link state (dlp.extensions.tv_link GetStatus).
 */
public class TvLinkGetStatusPayload extends Payload {
}
