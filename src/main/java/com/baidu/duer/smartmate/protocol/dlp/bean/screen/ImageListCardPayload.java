package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A RenderCard of type ImageListCard.
 */
public class ImageListCardPayload extends RenderCardPayload {
}
