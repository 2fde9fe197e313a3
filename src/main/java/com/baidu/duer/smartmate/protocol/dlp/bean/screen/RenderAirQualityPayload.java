package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * An air quality card (dlp.screen RenderAirQualityPayload).
 */
public class RenderAirQualityPayload extends RenderPayload {
}
