package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Asks for the speaker state (dlp.speaker_controller GetStatus).
 */
public class SpeakerGetStatusPlayload extends Payload {
}
