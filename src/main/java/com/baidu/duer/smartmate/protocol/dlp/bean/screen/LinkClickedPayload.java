package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * A link the device opened (dlp.screen LinkClicked).
 */
public class LinkClickedPayload extends RenderPayload {
}
