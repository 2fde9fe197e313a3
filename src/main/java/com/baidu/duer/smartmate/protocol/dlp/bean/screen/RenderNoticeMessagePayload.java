package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A notice card (dlp.screen RenderNoticeMessagePayload).
 */
public class RenderNoticeMessagePayload extends RenderPayload {
}
