package com.baidu.duer.smartmate.protocol.dlp.bean.debug;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Debug state of the device (dlp.debug Status).
 */
public class DebugStatusPayload extends Payload {
}
