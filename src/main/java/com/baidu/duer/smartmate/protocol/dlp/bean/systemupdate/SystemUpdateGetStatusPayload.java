package com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Asks for the system update state (dlp.system_update GetStatus).
 */
public class SystemUpdateGetStatusPayload extends Payload {
}
