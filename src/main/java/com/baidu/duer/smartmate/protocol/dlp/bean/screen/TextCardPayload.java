package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A RenderCard of type TextCard.
 */
public class TextCardPayload extends RenderCardPayload {
}
