package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * What the user said (dlp.screen RenderVoiceInputText).
 */
public class RenderVoiceInputTextPayload extends RenderPayload {
}
