package com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * System update state of the device (dlp.system_update Status).
 */
public class SystemUpdateStatusPayload extends Payload {
}
