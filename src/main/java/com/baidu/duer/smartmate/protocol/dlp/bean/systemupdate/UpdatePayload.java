package com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Starts the system update (dlp.system_update Update).
 */
public class UpdatePayload extends Payload {
}
