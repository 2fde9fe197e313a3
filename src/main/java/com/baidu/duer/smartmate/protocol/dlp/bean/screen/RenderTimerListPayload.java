package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * The timer list (dlp.screen RenderTimerList).
 */
public class RenderTimerListPayload extends RenderPayload {
}
