/*
 * Turns a speaker status payload into a SpeakerMessage with its volume and mute flag; a null
 * payload gives null.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerStatusPayload;
import com.baidu.duer.smartmate.proxy.bean.SpeakerMessage;

public class SpeakerMsgFilter implements Filter {

    public static SpeakerMessage filter(SpeakerStatusPayload payload) {
        return payload == null ? null : new SpeakerMessage(payload.getVolume(), payload.isMuted());
    }
}
