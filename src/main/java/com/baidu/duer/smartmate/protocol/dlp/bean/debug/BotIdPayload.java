package com.baidu.duer.smartmate.protocol.dlp.bean.debug;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Bot the device should use for debugging (dlp.debug SetBotId).
 */
public class BotIdPayload extends Payload {
}
