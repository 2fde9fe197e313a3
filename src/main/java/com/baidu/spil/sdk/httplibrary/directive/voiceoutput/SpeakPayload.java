package com.baidu.spil.sdk.httplibrary.directive.voiceoutput;

/**
 * Payload of Speak: {"content": text spoken by the speaker}.
 */
public class SpeakPayload {

    private String content;

    public String getContent() {
        return content;
    }
}
