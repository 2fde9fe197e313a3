package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A RenderCard of type ListCard.
 */
public class ListCardPayload extends RenderCardPayload {
}
