package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * The ringing timer (dlp.screen RenderActiveTimerPayload).
 */
public class RenderActiveTimerPayload extends RenderPayload {
}
