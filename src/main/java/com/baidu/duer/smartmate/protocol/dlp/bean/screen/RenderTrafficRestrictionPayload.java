package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A traffic restriction card (dlp.screen RenderTrafficRestrictionPayload).
 */
public class RenderTrafficRestrictionPayload extends RenderPayload {
}
