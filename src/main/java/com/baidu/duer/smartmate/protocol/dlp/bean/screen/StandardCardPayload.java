package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A RenderCard of type StandardCard.
 */
public class StandardCardPayload extends RenderCardPayload {
}
