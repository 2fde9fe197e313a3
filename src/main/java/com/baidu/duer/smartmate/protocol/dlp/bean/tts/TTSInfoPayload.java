package com.baidu.duer.smartmate.protocol.dlp.bean.tts;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Speech voice settings of the device (dlp.tts_info).
 */
public class TTSInfoPayload extends Payload {
}
