package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A weather card (dlp.screen RenderWeatherPayload).
 */
public class RenderWeatherPayload extends RenderPayload {
}
