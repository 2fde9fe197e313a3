/*
 * A Value subclass holding a single ttsContent string; the TTS_CONTENT constant spells the same
 * name as that field.
 */
package com.baidu.spil.sdk.httplibrary.customization.value;

/**
 * TTS属性
 */
public class TTSValue extends Value {
    public static final String TTS_CONTENT = "ttsContent";

    private String ttsContent;

    public String getTtsContent() {
        return ttsContent;
    }

    public void setTtsContent(String ttsContent) {
        this.ttsContent = ttsContent;
    }
}
