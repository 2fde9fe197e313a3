package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Answer of the device to a device-code pair request (dlp.authentication DeviceCodePairReturn).
 */
public class DeviceCodePairReturnPayload extends Payload {
}
