package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A date card (dlp.screen RenderDatePayload).
 */
public class RenderDatePayload extends RenderPayload {
}
